/*
 * Maps package create, list, rename, delete, content and outbound calls onto form-encoded Retrofit
 * POSTs. Every method here sends at least one @Field, which @FormUrlEncoded requires, and suspends
 * until the ApiResponse is parsed.
 */
package com.jallezo.warehouse.mvvm.view_model.service

import com.jallezo.warehouse.mvvm.model.PackageData
import com.lorrotor.lib_network.data.ApiResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface PackageService {
    @FormUrlEncoded
    @POST("add_package")
    suspend fun newPackage(@Field("package_name")package_name:String):ApiResponse<Any>

    /**
     * The page number is the only field sent, so each call returns one page of PackageData.
     * Nothing here keeps paging state, so the caller tracks which page to request next.
     */
    @FormUrlEncoded
    @POST("package_list")
    suspend fun getPackageListData(@Field("page")page:Int):ApiResponse<List<PackageData>>

    @FormUrlEncoded
    @POST("add_package_content")
    suspend fun addPackageContent(@Field("package_id")package_id:Int,@Field("package_content")package_content:String):ApiResponse<Any>

    @FormUrlEncoded
    @POST("delete_package_info")
    suspend fun deletePackageInfo(@Field("id")id:Int):ApiResponse<Any>

    @FormUrlEncoded
    @POST("modify_package_info")
    suspend fun modifyPackageInfo(@Field("id")id:Int,@Field("package_name")package_name: String):ApiResponse<Any>


    /**
     * num is typed as a String and posted as given, so no numeric check happens on this side
     * before the form goes out.
     */
    @FormUrlEncoded
    @POST("out_package")
    suspend fun packageOut(@Field("id")id:Int,@Field("num")num:String,@Field("remark")remark:String):ApiResponse<Any>
}
