/*
 * Suspend Retrofit endpoints, callable only from coroutines, for requesting a code by mobile and
 * for logging in; both login calls post form fields to the same path.
 */
package com.jallezo.warehouse.mvvm.login

import com.jallezo.warehouse.mvvm.login.model.LoginData
import com.lorrotor.lib_network.data.ApiResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LoginService {
    /**
     * Posts the mobile number as a form field; the response payload is untyped.
     */
    @FormUrlEncoded
    @POST("send_code")
    suspend fun getCode(
        @Field("mobile") mobile: String
    ): ApiResponse<Any>

    /**
     * 登录接口
     */
    @FormUrlEncoded
    @POST("login")
    suspend fun codeLogin(
        @Field("mobile") mobile: String,
        @Field("code") code: String,
        @Field("login_type") login_type: String,
        @Field("devices") devices: Int
    ): ApiResponse<LoginData>
    /**
     * Shares the login path with codeLogin, sending username and password instead of mobile and
     * code.
     */
    @FormUrlEncoded
    @POST("login")
    suspend fun passLogin(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("login_type") login_type: String,
        @Field("devices") devices: Int
    ): ApiResponse<LoginData>


}
