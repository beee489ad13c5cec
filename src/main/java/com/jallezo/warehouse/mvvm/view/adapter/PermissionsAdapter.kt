/*
 * Shows a two-level permission checklist: type 1 rows are modules, type 2 rows are their
 * sub-permissions, and the two are linked by a shared firstIndex. Tapping a row's check icon flips
 * its flag and redraws that icon directly, then cascades the change. A module pushes its state
 * down to every sub-permission with the same firstIndex. A sub-permission pulls its module up to
 * checked, or down to unchecked once none of the module's second_module_info entries stays
 * checked. Cascaded rows are redrawn through posted notifyItemChanged calls, and only when their
 * flag actually changed.
 */
package com.jallezo.warehouse.mvvm.view.adapter

import android.os.Handler
import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jallezo.warehouse.R
import com.jallezo.warehouse.mvvm.model.UserFirstPerssionsData
import com.jallezo.warehouse.mvvm.model.UserSecondPerssionsData

class PermissionsAdapter(data: List<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    init {
        addItemType(1, R.layout.item_permission_1)
        addItemType(2, R.layout.item_permission_2)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        when (helper.itemViewType) {
            1 -> {
                setPermission1(helper, item)
            }
            2 -> {
                setPermission2(helper, item)
            }
        }
    }

    private fun setPermission1(helper: BaseViewHolder, item: MultiItemEntity?) {
        // The listener is set again on each bind, so it always acts on the entity bound most
        // recently to this holder, not on one from a recycled row.
        val data = item as UserFirstPerssionsData
        val iv1 = helper.getView<ImageView>(R.id.iv1)
        helper.setText(R.id.tvPermission1, data.first_role_name)
            .setImageResource(
                R.id.iv1,
                if (data.first_is_checked == 0) R.mipmap.ic_select_false else R.mipmap.ic_select_true
            )
            .setOnClickListener(R.id.iv1) {
                if (data.first_is_checked == 0) {
                    //未选状态
                    data.first_is_checked = 1
                    iv1.setImageResource(R.mipmap.ic_select_true)
                    setSecondChecked(true, data.firstIndex)
                } else {
                    data.first_is_checked = 0
                    iv1.setImageResource(R.mipmap.ic_select_false)
                    setSecondChecked(false, data.firstIndex)
                }
            }
    }

    private fun setPermission2(helper: BaseViewHolder, item: MultiItemEntity?) {
        val data = item as UserSecondPerssionsData
        val iv2 = helper.getView<ImageView>(R.id.iv2)
        helper.setText(R.id.tvPermission2, data.second_role_name)
            .setImageResource(
                R.id.iv2,
                if (data.second_is_checked == 0) R.mipmap.ic_select_false else R.mipmap.ic_select_true
            )
            .setOnClickListener(R.id.iv2) {
                if (data.second_is_checked == 0) {
                    data.second_is_checked = 1
                    iv2.setImageResource(R.mipmap.ic_select_true)
                    setFirstChecked(true, data.firstIndex)
                } else {
                    data.second_is_checked = 0
                    iv2.setImageResource(R.mipmap.ic_select_false)
                    setFirstChecked(false, data.firstIndex)

                }
            }
    }

    /**
     * Walks every adapter row. For example, checking module 3 whose children hold flags 1, 0, 0
     * sets all three to 1 but refreshes only the two that were 0.
     */
    private fun setSecondChecked(firstIsChecked: Boolean, firstIndex: Int) {
        data?.forEachIndexed { index, entity ->
            if (entity.itemType == 2) {
                // This local data shadows the adapter's row list for the rest of the block.
                val data = entity as UserSecondPerssionsData
                var isRefresh = false
                if (data.firstIndex == firstIndex) {
                    if (firstIsChecked) {
                        if (data.second_is_checked == 0) {
                            isRefresh = true
                        }
                        data.second_is_checked = 1
                    } else {
                        if (data.second_is_checked == 1) {
                            isRefresh = true
                        }
                        data.second_is_checked = 0
                    }
                    if (isRefresh) {
                        // Handler() binds to the calling thread's looper, here the main thread
                        // from the click, so the refresh runs after the current click handling
                        // returns.
                        Handler().post {
                            notifyItemChanged(index)
                        }
                    }
                }
            }
        }
    }

    /**
     * For example, a module whose second_module_info still shows one checked child stays checked.
     * With none checked, its flag drops to 0 and its row is refreshed.
     */
    private fun setFirstChecked(secondIsChecked: Boolean, firstIndex: Int) {
        data?.forEachIndexed { index, entity ->
            if (entity.itemType == 1) {
                val data = entity as UserFirstPerssionsData
                var isRefresh = false
                if (firstIndex == data.firstIndex) {
                    if (secondIsChecked) {
                        if (data.first_is_checked != 1) {
                            isRefresh = true
                            data.first_is_checked = 1
                        }
                    } else {
                        var checkedCount = 0
                        // The count reads the module's own second_module_info list, not the
                        // adapter rows scanned by the outer loop.
                        data.second_module_info?.forEach {
                            if (it?.second_is_checked == 1) ++checkedCount
                        }
                        if (checkedCount == 0) {
                            isRefresh = true
                            data.first_is_checked = 0
                        }
                    }

                    if (isRefresh) {
                        Handler().post {
                            notifyItemChanged(index)
                        }
                    }
                }
            }
        }
    }
}
