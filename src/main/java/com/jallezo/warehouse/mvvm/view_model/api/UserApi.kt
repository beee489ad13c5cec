/*
 * Holds one UserService instance, created through RetrofitManager when this object is first
 * accessed.
 */
package com.jallezo.warehouse.mvvm.view_model.api

import com.jallezo.warehouse.mvvm.view_model.service.UserService
import com.lorrotor.lib_network.manager.RetrofitManager

object UserApi {

    val mService: UserService = RetrofitManager.instance.create(UserService::class.java)

}
