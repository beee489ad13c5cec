/*
 * Exposes package list, stock-out, create, content, delete and rename calls as suspend functions
 * returning ApiResponse. Each method hands one PackageApi.mService call to the inherited request
 * block and passes its arguments through unchanged. Only the list call returns typed data; the
 * rest return ApiResponse<Any>.
 */
package com.jallezo.warehouse.mvvm.view_model.repository

import com.jallezo.warehouse.mvvm.model.PackageData
import com.jallezo.warehouse.mvvm.view_model.api.PackageApi
import com.lorrotor.lib_network.data.ApiResponse
import com.lorrotor.lib_network.viewmodel.BaseRepository

class PackageRepository : BaseRepository() {

    /**
     * page goes to the service as given, with no range check here.
     */
    suspend fun getPackageListData(page: Int): ApiResponse<List<PackageData>> {
        return request {
            PackageApi.mService.getPackageListData(page)
        }
    }

    /**
     * num is forwarded as a String, so this method neither parses nor validates it.
     */
    suspend fun packageOut(id: Int, num: String, remark: String): ApiResponse<Any> {
        return request {
            PackageApi.mService.packageOut(id,num,remark)
        }
    }

    suspend fun newPackage(package_name: String): ApiResponse<Any> {
        return request {
            PackageApi.mService.newPackage(package_name)
        }
    }

    suspend fun addPackageContent(package_id: Int, package_content: String): ApiResponse<Any> {
        return request {
            PackageApi.mService.addPackageContent(package_id,package_content)
        }
    }

    suspend fun deletePackageInfo(id: Int): ApiResponse<Any> {
        return request {
            PackageApi.mService.deletePackageInfo(id)
        }
    }

    suspend fun modifyPackageInfo(id: Int, package_name: String): ApiResponse<Any> {
        return request {
            PackageApi.mService.modifyPackageInfo(id,package_name)
        }
    }


}
