/*
 * Exposes four CommonRepository requests (common logs, package logs, undoing an operation and
 * home-module permissions) to the UI as LiveData fields. Each method passes two blocks to
 * BaseViewModel's launchUI. The first writes the repository's response into that method's own
 * field. The second writes an ApiResponse built from it.code and it.msg into the same field, so
 * observers read every outcome from one place.
 */
package com.jallezo.warehouse.mvvm.view_model

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.jallezo.warehouse.mvvm.model.CommonHistoryLogData
import com.jallezo.warehouse.mvvm.model.HomePermissionsInfo
import com.jallezo.warehouse.mvvm.model.PackageHistoryLogData
import com.jallezo.warehouse.mvvm.view_model.repository.CommonRepository
import com.lorrotor.lib_network.data.ApiResponse
import com.lorrotor.lib_network.viewmodel.BaseViewModel

/**
 * 功能描述：公共业务逻辑
 */
class CommonViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Built on first access, then shared by all four methods.
     */
    private val repository: CommonRepository by lazy {
        CommonRepository()
    }
    //公共部分日志
    val commonHistoryLogResult = MutableLiveData<ApiResponse<List<CommonHistoryLogData>>>()
    //包裹中转仓侧日志
    val packageHistoryLogResult = MutableLiveData<ApiResponse<List<PackageHistoryLogData>>>()
    //撤销操作
    val cancelOprateResult = MutableLiveData<ApiResponse<Any>>()
    //首页权限查看
    val getUserModuleResult = MutableLiveData<ApiResponse<List<HomePermissionsInfo>>>()
    /***
     * 公共-获取日志记录列表
     * @param params
     * @param page
     */
    fun getCommonLogsListData(params: HashMap<String, String>, page: Int) {
        // The second block supplies an empty list rather than null, so observers of list results
        // can read data without a null check.
        launchUI(
            {commonHistoryLogResult.value = repository.getCommonLogsListData(params,page)},
            {commonHistoryLogResult.value = ApiResponse(it.code, arrayListOf<CommonHistoryLogData>(), it.msg) }
        )
    }

    /***
     * 中转仓-包裹类日志
     * @param params
     * @param page
     */
    fun getPackageLogsListData(params: HashMap<String, String>, page : Int) {
        launchUI(
                {packageHistoryLogResult.value = repository.getPackageLogsListData(params,page)},
                {packageHistoryLogResult.value = ApiResponse(it.code, arrayListOf<PackageHistoryLogData>(), it.msg) }
        )
    }

    /**
     * 公共部分-撤销操作
     */
    fun cancelOprate(log_id:Int) {
        // Unlike the list calls, the second block leaves data null here.
        launchUI(
                {cancelOprateResult.value = repository.cancelOprate(log_id)},
                {cancelOprateResult.value = ApiResponse(it.code, null, it.msg) }
        )
    }

    /***
     * 首页权限查看
     */
    fun getUserModule() {
        launchUI({
            getUserModuleResult.value = repository.getUserModule()
        },{
            // arrayListOf() takes HomePermissionsInfo as its element type from the field's
            // declared type.
            getUserModuleResult.value = ApiResponse(it.code, arrayListOf(), it.msg)
        })
    }
}
