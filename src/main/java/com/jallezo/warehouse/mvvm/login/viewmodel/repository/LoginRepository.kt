/*
 * Wraps the three login endpoints of LoginApi.mService. Each suspend method hands its service call
 * to the inherited request helper and returns that helper's ApiResponse, which the view model then
 * posts.
 */
package com.jallezo.warehouse.mvvm.login.viewmodel.repository

import com.jallezo.warehouse.mvvm.login.LoginApi
import com.jallezo.warehouse.mvvm.login.model.LoginData
import com.lorrotor.lib_network.data.ApiResponse
import com.lorrotor.lib_network.viewmodel.BaseRepository

class LoginRepository : BaseRepository() {

    /**
     * 获取验证码
     */
    suspend fun getCode(mobile: String): ApiResponse<Any> {
        return request {
            LoginApi.mService.getCode(mobile)
        }
    }

    /**
     * 验证码登录
     */
    suspend fun codeLogin(mobile: String, code: String): ApiResponse<LoginData> {
        return request {
            // Callers pass only mobile and code; "admin" and 2 are fixed here, while passLogin
            // sends "user" and 2 instead.
            LoginApi.mService.codeLogin(mobile, code, "admin", 2)
        }
    }

    /**
     * 密码登录
     */
    suspend fun passLogin(username: String, password: String): ApiResponse<LoginData> {
        return request {
            LoginApi.mService.passLogin(username, password, "user", 2)
        }
    }

}
