/*
 * Holds one read-only in-storage record: material, its two class names, type, storage location and
 * count, alert number and user.
 */
package com.jallezo.warehouse.mvvm.model

data class InStorageListData(
    val alert_num: Int,
    val first_classs_name: String,
    val id: Int,
    val in_storage_time: String,
    val is_self_data: Int,
    val materiel_name: String,
    val second_classs_name: String,
    val storage_id: Int,
    val storage_name: String,
    val storage_num: Int,
    val type_name: String,
    val username: String
)
