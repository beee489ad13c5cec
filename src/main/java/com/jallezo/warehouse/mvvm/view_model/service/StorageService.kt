/*
 * Declares storage and material-type endpoints as suspend Retrofit POSTs. Calls that take no input
 * carry no @FormUrlEncoded and post an empty body. Map-based calls send every entry of the given
 * HashMap as a form field, so the caller must supply the key names the server expects.
 */
package com.jallezo.warehouse.mvvm.view_model.service

import com.jallezo.warehouse.mvvm.model.InStorageListData
import com.jallezo.warehouse.mvvm.model.MaterialFirstTypeData
import com.jallezo.warehouse.mvvm.model.StorageInfoData
import com.lorrotor.lib_network.data.ApiResponse
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import java.util.HashMap

interface StorageService {
    @POST("load_in_storages_data")
    suspend fun getTypeList(): ApiResponse<List<MaterialFirstTypeData>>

    @FormUrlEncoded
    @POST("in_storage")
    suspend fun inStorage(@FieldMap params: HashMap<String, String>):ApiResponse<Any>

    /**
     * Filters travel in params and the page travels as its own field. A null key or value in
     * params makes Retrofit throw when it builds the request.
     */
    @FormUrlEncoded
    @POST("in_storage_list")
    suspend fun getInStorageListData(@FieldMap params: HashMap<String,String>,@Field("page")page:Int):ApiResponse<List<InStorageListData>>

    @POST("storage_info")
    suspend fun getStorageInfo():ApiResponse<List<StorageInfoData>>

    @FormUrlEncoded
    @POST("add_storage")
    suspend fun addStorage(@FieldMap params: HashMap<String, String>):ApiResponse<Any>

    @FormUrlEncoded
    @POST("change_storage")
    suspend fun changeStorage(@FieldMap params: HashMap<String, String>):ApiResponse<Any>

    @FormUrlEncoded
    @POST("delete_storage")
    suspend fun deleteStorage(@Field("storage_id")storage_id:Int):ApiResponse<Any>

    @FormUrlEncoded
    @POST("modify_storage_name")
    suspend fun modifyStorage(@FieldMap params: HashMap<String, String>):ApiResponse<Any>

    /**
     * storage_num is a String, posted unchanged together with the id and remark.
     */
    @FormUrlEncoded
    @POST("out_storage")
    suspend fun outStorage(@Field("id")id:Int,@Field("storage_num")storage_num:String,@Field("remark")remark:String):ApiResponse<Any>

    @FormUrlEncoded
    @POST("add_materiel_class_and_type")
    suspend fun addMaterielType(@FieldMap params: HashMap<String, String>):ApiResponse<Any>

    @FormUrlEncoded
    @POST("modify_type_info")
    suspend fun modifyMaterielType(@FieldMap params: HashMap<String, String>):ApiResponse<Any>

    /**
     * sign and id are both sent as ints, and sign is passed through exactly as the caller gives
     * it.
     */
    @FormUrlEncoded
    @POST("delete_type_class")
    suspend fun deleteMaterielType(@Field("sign")sign:Int,@Field("id")id:Int):ApiResponse<Any>
}
