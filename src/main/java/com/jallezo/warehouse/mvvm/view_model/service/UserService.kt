/*
 * Declares account endpoints for the signed-in user and its secondary accounts as suspend Retrofit
 * POSTs. Most write calls take a HashMap whose entries become form fields, so the caller builds
 * the field names. Fetches that need no input post no form.
 */
package com.jallezo.warehouse.mvvm.view_model.service

import com.jallezo.warehouse.mvvm.model.ChildAccountListData
import com.jallezo.warehouse.mvvm.model.UserFirstPerssionsData
import com.jallezo.warehouse.mvvm.model.UserInfo
import com.lorrotor.lib_network.data.ApiResponse
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import java.util.HashMap

interface UserService {
    @FormUrlEncoded
    @POST("change_password")
    suspend fun changePassword(@FieldMap params: HashMap<String,String>): ApiResponse<Any>

    /**
     * Returns a single UserInfo rather than a list, unlike the other fetches in this interface.
     */
    @POST("get_user_info")
    suspend fun getUserInfo(): ApiResponse<UserInfo>

    @FormUrlEncoded
    @POST("send_new_mobile_code")
    suspend fun sendNewMobileCode(@Field("mobile")mobile:String):ApiResponse<Any>

    @FormUrlEncoded
    @POST("modify_user_info")
    suspend fun modifyUserInfo(@FieldMap params: HashMap<String,String>):ApiResponse<Any>

    @FormUrlEncoded
    @POST("add_secondary")
    suspend fun addChildAccount(@FieldMap params: HashMap<String, String>):ApiResponse<Any>

    /**
     * Takes no parameters, so the whole secondary-account list comes back in one response with no
     * page field.
     */
    @POST("second_account_list")
    suspend fun getChildAccountList():ApiResponse<List<ChildAccountListData>>

    @FormUrlEncoded
    @POST("change_account")
    suspend fun changeAccount(@FieldMap params: HashMap<String, String>):ApiResponse<Any>

    @FormUrlEncoded
    @POST("delete_secondary")
    suspend fun deleteChildAccount(@Field("id")id:Int):ApiResponse<Any>

    @FormUrlEncoded
    @POST("get_all_role")
    suspend fun getAllRole(@Field("id")id:Int):ApiResponse<List<UserFirstPerssionsData>>

    @FormUrlEncoded
    @POST("set_user_role")
    suspend fun setUserRole(@FieldMap params: HashMap<String, String>):ApiResponse<Any>

    @FormUrlEncoded
    @POST("trans_to_default_pwd")
    suspend fun transAccountPassword(@Field("id")id:Int):ApiResponse<Any>

    /**
     * status_code is sent as an int together with the account id, with no range check on this
     * side.
     */
    @FormUrlEncoded
    @POST("trans_status")
    suspend fun transAccountStatus(@Field("id")id:Int,@Field("status_code")status_code:Int):ApiResponse<Any>
}
