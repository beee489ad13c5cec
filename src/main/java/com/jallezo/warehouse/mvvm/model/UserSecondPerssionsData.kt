/*
 * Second-level role entry for a multi-item list, with mutable position indices and checked flag.
 */
package com.jallezo.warehouse.mvvm.model

import com.chad.library.adapter.base.entity.MultiItemEntity

data class UserSecondPerssionsData(
        var firstIndex: Int,
        var secondIndex: Int,
        var second_is_checked: Int,
        val second_role_id: Int,
        val second_role_name: String
) : MultiItemEntity {
    /**
     * Always returns type 2, so the adapter lays out every instance as the same item type.
     */
    override fun getItemType(): Int {
        return 2
    }
}
