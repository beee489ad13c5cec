/*
 * Runs user-account and child-account requests for the UI. Each public method passes its arguments
 * to a lazily created UserRepository inside launchUI, then publishes the outcome on its own
 * MutableLiveData for observers. On success the repository's ApiResponse is stored as returned. On
 * failure the error lambda builds a replacement ApiResponse from the error's code and msg, so
 * observers get a value either way. The calls do not depend on each other, and the repository is
 * the only state they share.
 */
package com.jallezo.warehouse.mvvm.view_model

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.jallezo.warehouse.logg
import com.jallezo.warehouse.mvvm.model.ChildAccountListData
import com.jallezo.warehouse.mvvm.model.UserFirstPerssionsData
import com.jallezo.warehouse.mvvm.model.UserInfo
import com.jallezo.warehouse.mvvm.view_model.repository.UserRepository
import com.lorrotor.lib_network.data.ApiResponse
import com.lorrotor.lib_network.viewmodel.BaseViewModel

import java.util.ArrayList
import java.util.HashMap

class UserViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Created on first use, then reused by every request this view model makes.
     */
    private val repository by lazy { UserRepository() }

    /**
     * Each result field is written only by its matching method below. Both the success and failure
     * paths assign a value, so one call leads to one published response.
     */
    val userInfoResult = MutableLiveData<ApiResponse<UserInfo>>()
    val modifyUserInfoResult = MutableLiveData<ApiResponse<Any>>()
    val sendNewMobileCodeResult = MutableLiveData<ApiResponse<Any>>()
    val changeAccountResult = MutableLiveData<ApiResponse<Any>>()
    val changePasswordResult = MutableLiveData<ApiResponse<Any>>()
    val childAccountListResult = MutableLiveData<ApiResponse<List<ChildAccountListData>>>()
    val transAccountStatusResult = MutableLiveData<ApiResponse<Any>>()
    val transAccountPasswordResult = MutableLiveData<ApiResponse<Any>>()
    val deleteChildAccountResult = MutableLiveData<ApiResponse<Any>>()
    val addChildAccountResult = MutableLiveData<ApiResponse<Any>>()
    val getAllRoleResult = MutableLiveData<ApiResponse<List<UserFirstPerssionsData>>>()
    val setUserRoleResult = MutableLiveData<ApiResponse<Any>>()


    fun getUserInfo() {
        launchUI({
            // These lambdas assign value rather than calling postValue, so they must run on the
            // main thread.
            userInfoResult.value = repository.getUserInfo()
        }, {
            // On failure the data is null. Only code and msg are copied from the error object.
            userInfoResult.value = ApiResponse(it.code, null, it.msg)
        })

    }

    fun modifyUserInfo(params: HashMap<String, String>) {
        launchUI({
            modifyUserInfoResult.value = repository.modifyUserInfo(params)
        }, {
            modifyUserInfoResult.value = ApiResponse(it.code, null, it.msg)
        })

    }

    fun sendNewMobileCode(mobile: String) {
        launchUI({
            sendNewMobileCodeResult.value = repository.sendNewMobileCode(mobile)
        }, {
            sendNewMobileCodeResult.value = ApiResponse(it.code, null, it.msg)
        })

    }

    fun changeAccount(params: HashMap<String, String>) {
        launchUI({
            changeAccountResult.value = repository.changeAccount(params)
        }, {
            changeAccountResult.value = ApiResponse(it.code, null, it.msg)
        })

    }

    fun changePassword(params: HashMap<String, String>) {
        // only the parameter names are logged, the values hold passwords
        logg("更改密码参数: ${params.keys}")
        launchUI({
            changePasswordResult.value = repository.changePassword(params)
        }, {
            changePasswordResult.value = ApiResponse(it.code, null, it.msg)
        })

    }

    fun getChildAccountList() {
        launchUI({
            childAccountListResult.value = repository.getChildAccountList()
        }, {
            // Unlike most methods here, failure publishes an empty list instead of null, so list
            // observers still get a non-null data value.
            childAccountListResult.value = ApiResponse(it.code, ArrayList(), it.msg)
        })

    }

    /**
     * Both integers are forwarded to the repository unchanged, and no range or validity check
     * happens here.
     */
    fun transAccountStatus(id: Int, status_code: Int) {
        launchUI({
            transAccountStatusResult.value = repository.transAccountStatus(id, status_code)
        }, {
            transAccountStatusResult.value = ApiResponse(it.code, null, it.msg)
        })

    }
    /**
     * Only the account id is sent. No password value passes through this method.
     */
    fun transAccountPassword(id: Int) {
        launchUI({
            transAccountPasswordResult.value = repository.transAccountPassword(id)
        }, {
            transAccountPasswordResult.value = ApiResponse(it.code, null, it.msg)
        })

    }

    /**
     * A failed delete publishes the error's code and msg with null data, the same way as the other
     * single-result calls.
     */
    fun deleteChildAccount(id: Int) {
        launchUI({
            deleteChildAccountResult.value = repository.deleteChildAccount(id)
        }, {
            deleteChildAccountResult.value = ApiResponse(it.code, null, it.msg)
        })

    }
    fun addChildAccount(params: HashMap<String, String>) {
        launchUI({
            addChildAccountResult.value = repository.addChildAccount(params)
        }, {
            addChildAccountResult.value = ApiResponse(it.code, null, it.msg)
        })

    }

    /**
     * The id is forwarded as given. As in getChildAccountList, failure publishes an empty role
     * list rather than null.
     */
    fun getAllRole(id: Int) {
        launchUI({
            getAllRoleResult.value = repository.getAllRole(id)
        }, {
            getAllRoleResult.value = ApiResponse(it.code, ArrayList(), it.msg)
        })

    }
    /**
     * The parameter map is passed through unmodified, so its keys and values must already be what
     * the repository expects.
     */
    fun setUserRole(params: HashMap<String, String>) {
        launchUI({
            setUserRoleResult.value = repository.setUserRole(params)
        }, {
            setUserRoleResult.value = ApiResponse(it.code, null, it.msg)
        })

    }
}
