/*
 * Holds one StorageService instance, created through RetrofitManager when this object is first
 * accessed.
 */
package com.jallezo.warehouse.mvvm.view_model.api

import com.jallezo.warehouse.mvvm.view_model.service.StorageService
import com.lorrotor.lib_network.manager.RetrofitManager

object StorageApi {

    val mService: StorageService = RetrofitManager.instance.create(StorageService::class.java)

}
