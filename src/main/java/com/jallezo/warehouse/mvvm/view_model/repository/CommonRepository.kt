/*
 * Wraps the shared CommonApi service for log queries, undoing a logged operation and reading the
 * current user's module permissions. Each suspend method hands its call to the inherited request
 * block and returns that block's ApiResponse, so callers must run it from a coroutine.
 */
package com.jallezo.warehouse.mvvm.view_model.repository

import com.jallezo.warehouse.mvvm.model.CommonHistoryLogData
import com.jallezo.warehouse.mvvm.model.HomePermissionsInfo
import com.jallezo.warehouse.mvvm.model.PackageHistoryLogData
import com.jallezo.warehouse.mvvm.view_model.api.CommonApi
import com.lorrotor.lib_network.data.ApiResponse
import com.lorrotor.lib_network.viewmodel.BaseRepository
import java.util.HashMap

class CommonRepository : BaseRepository(){

//    公共日志
    suspend fun getCommonLogsListData(
        params: HashMap<String, String>,
        page: Int
    ): ApiResponse<List<CommonHistoryLogData>> = request {
        // The filter map and page number are passed on unchanged, so paging and filtering are left
        // to the service.
        CommonApi.mService.getCommonLogsListData(params, page)
    }

    // 入库/出库 日志
    suspend fun getPackageLogsListData(
        params: HashMap<String, String>,
        page: Int
    ): ApiResponse<List<PackageHistoryLogData>> = request {
        CommonApi.mService.getPackageLogsListData(params, page)
    }

    // 撤销操作
    suspend fun cancelOprate(
        log_id: Int
    ): ApiResponse<Any> = request {
        // The log id alone picks the operation to undo, and the Any body type gives callers no
        // typed result.
        CommonApi.mService.cancelOprate(log_id)
    }

//    获取当前用户权限
    suspend fun getUserModule(
    ): ApiResponse<List<HomePermissionsInfo>> = request {
        CommonApi.mService.getUserModule()
    }

}
