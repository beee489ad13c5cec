/*
 * Builds one Retrofit for scalar bodies. Each call passes CommonInterceptor, then a body-level
 * logger, and goes to NetConstant.BASE_URL. Responses convert with ScalarsConverterFactory, so
 * service methods return plain strings or primitives. Callers take the shared object from instance
 * and call create.
 */
package com.lorrotor.lib_network.manager

import com.lorrotor.lib_network.common.NetConstant
import com.lorrotor.lib_network.helper.CommonInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

class JsonRetrofitManager {

    var retrofit: Retrofit = Retrofit.Builder()
        .client(
            OkHttpClient.Builder()
                .addInterceptor(CommonInterceptor())
                .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY })
                .build()
        )
        .baseUrl(NetConstant.BASE_URL)
        .addConverterFactory(ScalarsConverterFactory.create()).build()

    fun <T> create(service: Class<T>): T {
        return retrofit.create(service)
    }

    companion object {
        /**
         * Built on first access, under a lock.
         */
        val instance: JsonRetrofitManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            JsonRetrofitManager()
        }
    }




}
