/*
 * Builds one Retrofit whose responses are converted by ResponseConverterFactory using a fresh
 * Gson. Calls pass CommonInterceptor, then a body-level logger, and go to NetConstant.BASE_URL.
 * The private constructor leaves instance as the only way to get it, and create turns a service
 * interface into a proxy running its calls through this setup.
 */
package com.lorrotor.lib_network.manager

import com.google.gson.Gson
import com.lorrotor.lib_network.common.NetConstant
import com.lorrotor.lib_network.gson.ResponseConverterFactory
import com.lorrotor.lib_network.helper.CommonInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

//单例对象
class RetrofitManager private constructor() {

    var retrofit: Retrofit =
        Retrofit.Builder()
            .client(
                OkHttpClient.Builder()
                    .addInterceptor(CommonInterceptor())
                    .addInterceptor(HttpLoggingInterceptor()
                        .apply { level = HttpLoggingInterceptor.Level.BODY })
                    .build()
            )
            .baseUrl(NetConstant.BASE_URL)
            .addConverterFactory(ResponseConverterFactory.create(Gson()))
            .build()

    /**
     * create 创建方法
     */
    fun <T> create(service: Class<T>): T {
        return retrofit.create(service)
    }


    companion object {
        /**
         * Created once, on first access, even when threads race.
         */
        val instance: RetrofitManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            RetrofitManager()
        }
    }
}
