/*
 * Holds one material line of a package, with its class names, type and storage data.
 */
package com.jallezo.warehouse.mvvm.model

import java.io.Serializable

data class PackageDetail(
    val first_class_name: String,
    val id: Int,
    val materiel_name: String,
    var num: Int,
    val second_class_name: String,
    val storage_name: String?,
    val storage_num: Int,
    val type_name: String
):Serializable
