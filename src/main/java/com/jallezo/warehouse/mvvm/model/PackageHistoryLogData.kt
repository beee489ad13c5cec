/*
 * Holds one package operation log entry and its per-material lines, and implements MultiItemEntity
 * with a constant item type so a multi-type list can show it as a package log row.
 */
package com.jallezo.warehouse.mvvm.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jallezo.warehouse.config.Config

data class PackageHistoryLogData(
    val account_type: Int,
    val id: Int,
    val is_cancel: Int,
    val user_id: String,
    val oprate_time: String,
    val package_content: List<PackageContent>,
    val package_id: Int,
    val package_name: String,
    val package_num: Int,
    val remark: Any,
    val type: Int,
    val username: String,
    val is_self_logs: Int,
    val oprater_id: Int
):MultiItemEntity {
    /**
     * Package log rows are Config.LOG_TYPE_PACKAGE; OperationRecordsAdapter picks their layout by it.
     */
    override fun getItemType(): Int {
        return Config.LOG_TYPE_PACKAGE
    }
    /**
     * One material line within the logged package; package_content carries a list of these, and
     * the class neither checks nor derives any of their numbers.
     */
    data class PackageContent(
        val f_class_name: String,
        val in_storage_num: Int,
        val materiel_name: String,
        val oprate_num: Int,
        val package_num: Int,
        val s_class_name: String,
        val storage_name: String,
        val type_name: String
    )
}
