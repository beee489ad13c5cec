/*
 * Runs the three login requests (request a code, code login, password login) and exposes each
 * result to observers through its own MutableLiveData. Each public method passes a repository call
 * to the inherited launchUI with a success block and a failure block, and both blocks write to the
 * same LiveData, so observers see success and failure on one stream. The repository is built
 * lazily on the first request.
 */
package com.jallezo.warehouse.mvvm.login.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.jallezo.warehouse.mvvm.login.model.LoginData
import com.jallezo.warehouse.mvvm.login.viewmodel.repository.LoginRepository
import com.lorrotor.lib_network.data.ApiResponse
import com.lorrotor.lib_network.viewmodel.BaseViewModel

class LoginViewModel(application: Application) : BaseViewModel(application) {

    //仓库层
    private val repository by lazy { LoginRepository() }

    //请求验证码结果
    val getCodeResult = MutableLiveData<ApiResponse<Any>>()

    //验证码登录结果
    val codeLoginResult = MutableLiveData<ApiResponse<LoginData>>()

    //密码登录结果
    val passLoginResult = MutableLiveData<ApiResponse<LoginData>>()

    /**
     * 请求验证码
     */
    fun getCode(mobile: String) {
        launchUI({
            getCodeResult.value = repository.getCode(mobile)
        }, {
            // On failure, the error's code and msg become an ApiResponse whose data is null, so
            // observers must check data for null before using it.
            getCodeResult.value = ApiResponse(it.code, null, it.msg)
        })
    }

    /**
     * 验证码登录
     */
    fun codeLogin(mobile: String, code: String) {
        launchUI({
            codeLoginResult.value = repository.codeLogin(mobile, code)
        }, {
            codeLoginResult.value = ApiResponse(it.code, null, it.msg)
        })
    }

    /**
     * 密码登录
     */
    fun passLogin(username: String, password: String) {
        launchUI({
            passLoginResult.value = repository.passLogin(username, password)
        }, {
            passLoginResult.value = ApiResponse(it.code, null, it.msg)
        })
    }

}
