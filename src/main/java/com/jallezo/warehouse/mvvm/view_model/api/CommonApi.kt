/*
 * Holds one CommonService instance, created through RetrofitManager when this object is first
 * accessed.
 */
package com.jallezo.warehouse.mvvm.view_model.api

import com.jallezo.warehouse.mvvm.view_model.service.CommonService
import com.lorrotor.lib_network.manager.RetrofitManager

object CommonApi {

    val mService: CommonService = RetrofitManager.instance.create(CommonService::class.java)

}
