/*
 * Exposes package list, packageOut, create, add-content, delete and rename requests to the UI.
 * Each request runs its repository call through launchUI and publishes the outcome on a LiveData
 * used only for that request. On success the repository's ApiResponse is stored as is. On failure
 * a new ApiResponse is built from the error's code and msg, so observers read both cases from one
 * field.
 */
package com.jallezo.warehouse.mvvm.view_model

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.jallezo.warehouse.mvvm.model.PackageData
import com.jallezo.warehouse.mvvm.view_model.repository.PackageRepository
import com.lorrotor.lib_network.data.ApiResponse
import com.lorrotor.lib_network.viewmodel.BaseViewModel

class PackageViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Created on first use, then shared by every request in this ViewModel.
     */
    private val repository: PackageRepository by lazy { PackageRepository() }

    val packageListResult = MutableLiveData<ApiResponse<List<PackageData>>>()

    fun getPackageListData(page: Int) {
        // Setting value directly, not through postValue, requires both the block and the error
        // handler to run on the main thread.
        launchUI(block = { packageListResult.value = repository.getPackageListData(page) }) {
            // On failure, publish the error code and message with an empty list
            packageListResult.value = ApiResponse(
                code = it.code, data = mutableListOf(), msg = it.msg
            )
        }
    }

    val packageOutResult = MutableLiveData<ApiResponse<Any>>()

    fun packageOut(id: Int, num: String, remark: String) {
        launchUI(block = { packageOutResult.value = repository.packageOut(id, num, remark) }) {
            // Failure carries null data, so observers must check code before reading data;
            // LiveData keeps only the latest value, so two quick calls may surface just the last
            // result.
            packageOutResult.value = ApiResponse(
                code = it.code, data = null, msg = it.msg
            )
        }
    }

    val newPackageResult = MutableLiveData<ApiResponse<Any>>()

    fun newPackage(package_name: String) {
        launchUI(block = { newPackageResult.value = repository.newPackage(package_name) }) {
            newPackageResult.value = ApiResponse(
                code = it.code, data = null, msg = it.msg
            )
        }
    }

    val addPackageContentResult = MutableLiveData<ApiResponse<Any>>()

    fun addPackageContent(package_id: Int, package_content: String) {
        launchUI(block = { addPackageContentResult.value = repository.addPackageContent(package_id, package_content) }) {
            addPackageContentResult.value = ApiResponse(
                code = it.code, data = null, msg = it.msg
            )
        }
    }

    val deletePackageInfoResult = MutableLiveData<ApiResponse<Any>>()

    fun deletePackageInfo(id: Int) {
        launchUI(block = { deletePackageInfoResult.value = repository.deletePackageInfo(id) }) {
            deletePackageInfoResult.value = ApiResponse(
                code = it.code, data = null, msg = it.msg
            )
        }
    }

    val modifyPackageInfoResult = MutableLiveData<ApiResponse<Any>>()

    fun modifyPackageInfo(id: Int, package_name: String) {
        launchUI(block = { modifyPackageInfoResult.value = repository.modifyPackageInfo(id, package_name) }) {
            modifyPackageInfoResult.value = ApiResponse(
                code = it.code, data = null, msg = it.msg
            )
        }
    }

}
