/*
 * Adds the saved login token to outgoing OkHttp requests before passing them down the chain. GET
 * requests get it as a query parameter on the URL. POST form bodies are rebuilt with a token field
 * added, and a non-form POST body is replaced by a form holding only the token when it reads as
 * empty text. Other methods and non-empty non-form bodies go through unchanged.
 */
package com.lorrotor.lib_network.helper

import android.text.TextUtils

import com.lorrotor.lib_base.utils.SP
import com.lorrotor.lib_network.NetApp
import com.lorrotor.lib_network.common.NetConstant

import java.util.HashMap

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.Response

import okio.Buffer

class CommonInterceptor :Interceptor {

    companion object{
        val JSON = MediaType.parse("application/json;charset=utf-8");
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var token = SP.getInstance(NetApp.context).getString(NetConstant.TOKEN)
        var request:Request = chain.request();

        val params = HashMap<String,String>()

        if (request.method() == "GET"){
            val orginalHttpUrl = request.url().toString()
            val urlBuilder = StringBuffer(orginalHttpUrl)

            // Picks the separator: '?' when there is no query, '&' when a query exists and does
            // not end in '?', e.g. /items?page=1 becomes /items?page=1&token=...
            if (!orginalHttpUrl.contains("?")){
                urlBuilder.append("?")
            }else{
                if (!orginalHttpUrl.endsWith("?")){
                    urlBuilder.append("&")
                }
            }
            token = SP.getInstance(NetApp.context).getString(NetConstant.TOKEN)
            var add = true
            if (token.isNullOrBlank()){
                add = false
            }else  add = true

            if (add){
                urlBuilder.append("token=$token")
            }

            request = request.newBuilder()
                    .url(urlBuilder.toString())
                    .build()
        }else if (request.method() == "POST"){
            //POST请求
            val newFormBody = FormBody.Builder()
            val body = request.body()
            if (body is FormBody){
                // Copies each existing field in order, because a FormBody cannot be changed and
                // must be rebuilt to add one.
                for (i in 0 until body.size()){
                    newFormBody.add(body.name(i),body.value(i))
                }

                if (!token.isNullOrBlank()){
                    newFormBody.add("token", token)
                }

                request = request.newBuilder()
                        .post(newFormBody.build())
                        .build()

            }else{
                val buffer = Buffer()
                // Reads the body as UTF-8 text through a buffer; !! throws if a POST has no body.
                body!!.writeTo(buffer)
                val oldParams = buffer.readUtf8()

                if (TextUtils.isEmpty(oldParams)){
                    val newParams = FormBody.Builder()

                    if (!token.isNullOrBlank()){
                        newParams.add("token",token)
                    }

                    request = request.newBuilder()
                            .post(newParams.build())
                            .build()
                }
            }
        }
        return chain.proceed(request)
    }
}
