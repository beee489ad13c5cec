/*
 * Holds one LoginService, made via RetrofitManager when LoginApi is first used.
 */
package com.jallezo.warehouse.mvvm.login

import com.lorrotor.lib_network.manager.RetrofitManager

object LoginApi {
    val mService: LoginService = RetrofitManager.instance.create(LoginService::class.java)
}
