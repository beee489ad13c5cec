/*
 * Carries one stock operation log row and, through MultiItemEntity, tells a multi-type list
 * adapter which item layout to use.
 */
package com.jallezo.warehouse.mvvm.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jallezo.warehouse.config.Config

/**
 * Data class equality and hashCode cover all sixteen constructor fields, so two log rows differ
 * when any one field differs.
 */
data class CommonHistoryLogData(
        val alert_num: Int,
        val first_classs_name: String,
        val id: Int,
        val is_cancel: Int,
        val materiel_name: String,
        val oprate_num: Int,
        val oprate_time: String,
        val second_classs_name: String,
        val storage_name: String,
        val original_storage_name: String,
        val storage_num: Int,
        val type: Int,
        val type_name: String,
        val username: String,
        val is_self_logs:Int,
        val oprater_id:Int
) : MultiItemEntity {
        /**
         * Stock log rows are Config.LOG_TYPE_COMMON; OperationRecordsAdapter picks their layout by it.
         */
        override fun getItemType(): Int {
                // The value is a constant, so every instance reports the same item type whatever
                // its own type field holds.
                return Config.LOG_TYPE_COMMON
        }
}
