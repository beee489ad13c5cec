/*
 * Holds one first-level role and its second-level entries as a multi-type list item, with index
 * and checked flag left mutable.
 */
package com.jallezo.warehouse.mvvm.model

import com.chad.library.adapter.base.entity.MultiItemEntity

data class UserFirstPerssionsData(
    var firstIndex:Int,
    var first_is_checked: Int,
    val first_role_id: Int,
    val first_role_name: String,
    val second_module_info: List<UserSecondPerssionsData>
): MultiItemEntity {
    /**
     * Always returns 1, so every instance shares one view type.
     */
    override fun getItemType(): Int {
        return 1
    }
}
