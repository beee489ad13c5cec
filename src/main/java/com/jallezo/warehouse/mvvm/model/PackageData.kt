/*
 * Describes a named package, its user and detail lines; PackageDetail is Serializable too, so the
 * whole object can be serialized.
 */
package com.jallezo.warehouse.mvvm.model

import java.io.Serializable

data class PackageData(
    val add_id: Int,
    val has_package_content: Int,
    val id: Int,
    val package_detail: List<PackageDetail>,
    val package_name: String,
    val username: String
):Serializable
