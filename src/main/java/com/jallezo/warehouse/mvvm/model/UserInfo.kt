/*
 * Immutable user record holding profile fields and storage and package counts; implementing
 * Serializable lets instances pass through Java serialization.
 */
package com.jallezo.warehouse.mvvm.model

import java.io.Serializable

data class UserInfo(
        val change_storage_num: Int, // 0
        val companyname: String, // 企业
        val mobile: String,
        val id: Int, // 1557
        val identity: Int,
        val in_storage_num: Int, // 0
        val nickname: String,
        val out_package_num: Int, // 0
        val out_storage_num: Int, // 0
        val username: String
) : Serializable
