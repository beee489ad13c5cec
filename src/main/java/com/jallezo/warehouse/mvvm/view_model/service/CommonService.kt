/*
 * Declares the Retrofit endpoints for shared history and permission calls. Each one is a suspend
 * POST, so callers must invoke it from a coroutine, and the parsed body comes back wrapped in
 * ApiResponse.
 */
package com.jallezo.warehouse.mvvm.view_model.service

import com.jallezo.warehouse.mvvm.model.CommonHistoryLogData
import com.jallezo.warehouse.mvvm.model.HomePermissionsInfo
import com.jallezo.warehouse.mvvm.model.PackageHistoryLogData
import com.lorrotor.lib_network.data.ApiResponse
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import java.util.HashMap

interface CommonService {
    @POST("get_user_module")
    suspend fun getUserModule(): ApiResponse<List<HomePermissionsInfo>>

    @FormUrlEncoded
    @POST("cancel_oprate")
    suspend fun cancelOprate(@Field("log_id")log_id:Int): ApiResponse<Any>

    /**
     * Both log queries post to the same get_storage_logs path with the same form fields; only the
     * element type the response list is deserialized into differs. The page goes as its own field,
     * so a page key inside params would be sent in addition to it.
     */
    @FormUrlEncoded
    @POST("get_storage_logs")
    suspend fun getCommonLogsListData(@FieldMap params:HashMap<String,String>,@Field("page")page:Int):ApiResponse<List<CommonHistoryLogData>>

    @FormUrlEncoded
    @POST("get_storage_logs")
    suspend fun getPackageLogsListData(@FieldMap params:HashMap<String,String>,@Field("page")page:Int):ApiResponse<List<PackageHistoryLogData>>
}
