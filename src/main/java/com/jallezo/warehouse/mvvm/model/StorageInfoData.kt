/*
 * Holds one storage location record and implements Serializable, so Java serialization can write
 * it whole.
 */
package com.jallezo.warehouse.mvvm.model

import java.io.Serializable

data class StorageInfoData(
    val id: Int,
    val storage_name: String,
    val username: String,
    val nickname: String,
    val storage_address: String,
    val uid:Int
):Serializable
