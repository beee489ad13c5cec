/*
 * Holds one PackageService instance, created through RetrofitManager when this object is first
 * accessed.
 */
package com.jallezo.warehouse.mvvm.view_model.api

import com.jallezo.warehouse.mvvm.view_model.service.PackageService
import com.lorrotor.lib_network.manager.RetrofitManager

object PackageApi {

    val mService: PackageService = RetrofitManager.instance.create(PackageService::class.java)

}
