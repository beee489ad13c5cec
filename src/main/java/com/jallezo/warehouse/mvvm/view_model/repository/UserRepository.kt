/*
 * Wraps the user and child-account endpoints of UserApi.mService as suspend functions. Each one
 * passes its single service call as a lambda to BaseRepository's request and returns the
 * ApiResponse that request gives back. Callers must run them from a coroutine, and no argument is
 * checked or changed on the way.
 */
package com.jallezo.warehouse.mvvm.view_model.repository

import com.jallezo.warehouse.mvvm.model.ChildAccountListData
import com.jallezo.warehouse.mvvm.model.UserFirstPerssionsData
import com.jallezo.warehouse.mvvm.model.UserInfo
import com.jallezo.warehouse.mvvm.view_model.api.UserApi
import com.lorrotor.lib_network.data.ApiResponse
import com.lorrotor.lib_network.viewmodel.BaseRepository

/**
 * Holds no state of its own, and every method reaches the same UserApi.mService, so separate
 * instances behave alike.
 */
class UserRepository : BaseRepository(){

    suspend fun getUserInfo():ApiResponse<UserInfo>{
        return request { UserApi.mService.getUserInfo() }
    }

    /**
     * The caller's map goes to the service as is, so the caller must supply every field the
     * endpoint expects.
     */
    suspend fun modifyUserInfo(params:HashMap<String,String>):ApiResponse<Any>{
        return request { UserApi.mService.modifyUserInfo(params) }
    }

    suspend fun sendNewMobileCode(mobile:String):ApiResponse<Any>{
        return request { UserApi.mService.sendNewMobileCode(mobile) }
    }

    suspend fun changeAccount(params:HashMap<String,String>):ApiResponse<Any>{
        return request { UserApi.mService.changeAccount(params) }
    }

    suspend fun changePassword(params:HashMap<String,String>):ApiResponse<Any>{
        return request { UserApi.mService.changePassword(params) }
    }

    suspend fun getChildAccountList():ApiResponse<List<ChildAccountListData>>{
        return request { UserApi.mService.getChildAccountList() }
    }

    /**
     * Both values go to the service in this order, id first and status_code second, with no range
     * check.
     */
    suspend fun transAccountStatus(id:Int,status_code:Int):ApiResponse<Any>{
        return request { UserApi.mService.transAccountStatus(id,status_code) }
    }

    suspend fun transAccountPassword(id: Int):ApiResponse<Any>{
        return request { UserApi.mService.transAccountPassword(id) }
    }

    suspend fun deleteChildAccount(id: Int):ApiResponse<Any>{
        return request { UserApi.mService.deleteChildAccount(id) }
    }

    suspend fun addChildAccount(params: HashMap<String,String>):ApiResponse<Any>{
        return request { UserApi.mService.addChildAccount(params) }
    }

    /**
     * The id goes through unchanged, and the list comes back inside the ApiResponse.
     */
    suspend fun getAllRole(id: Int):ApiResponse<List<UserFirstPerssionsData>>{
        return request { UserApi.mService.getAllRole(id) }
    }

    suspend fun setUserRole(params:HashMap<String,String>):ApiResponse<Any>{
        return request { UserApi.mService.setUserRole(params) }
    }
}
