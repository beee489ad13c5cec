/*
 * Shows a flat list of two-level permission rows: type 1 parent rows and type 2 child rows, linked
 * by a shared firstIndex, each with a check icon that toggles its checked flag. Tapping a parent
 * sets every child with the same firstIndex to match it. Tapping a child recomputes its parent,
 * which is checked only when all children in its second_module_info are checked. The check state
 * lives in the item objects, so it persists across rebinding, and row refreshes are posted to a
 * Handler instead of being run inside the click.
 */
package com.jallezo.warehouse.mvvm.view.adapter

import android.os.Handler
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jallezo.warehouse.R
import com.jallezo.warehouse.mvvm.model.UserFirstPerssionsData
import com.jallezo.warehouse.mvvm.model.UserSecondPerssionsData

class PermissionsAdapter1(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    init {
        // Each item's itemType must be 1 or 2 and match its class, because the setters cast
        // without checking; a type 1 item that is not UserFirstPerssionsData throws
        // ClassCastException.
        addItemType(1, R.layout.item_permission_1)
        addItemType(2, R.layout.item_permission_2)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        // Any other view type binds nothing.
        when (helper.itemViewType) {
            1 -> setPermission1(helper, item)
            2 -> setPermission2(helper, item)
        }
    }

    private fun setPermission1(helper: BaseViewHolder, item: MultiItemEntity?) {
        val firstData = item as UserFirstPerssionsData
        // The listener keeps this view so it can swap the icon at once, without rebinding the row.
        val iv1 = helper.getView<ImageView>(R.id.iv1)
        helper.setText(R.id.tvPermission1, firstData.first_role_name)
            .setImageResource(R.id.iv1, if (firstData.first_is_checked == 0) R.mipmap.ic_select_false else R.mipmap.ic_select_true)
            .setOnClickListener(R.id.iv1, View.OnClickListener {
                // 0 means unchecked, and any other value is drawn as checked, so a click on such a
                // row clears it to 0.
                if (firstData.first_is_checked == 0) {
                    firstData.first_is_checked = 1
                    iv1.setImageResource(R.mipmap.ic_select_true)
                    // Cascades the new state down to the children sharing this firstIndex.
                    setSecondChecked(true, firstData.firstIndex)
                } else {
                    firstData.first_is_checked = 0
                    iv1.setImageResource(R.mipmap.ic_select_false)
                    setSecondChecked(false, firstData.firstIndex)
                }
            })
    }

    private fun setPermission2(helper: BaseViewHolder, item: MultiItemEntity?) {
        val secondData = item as UserSecondPerssionsData
        val iv2 = helper.getView<ImageView>(R.id.iv2)
        helper.setText(R.id.tvPermission2, secondData.second_role_name)
            .setImageResource(R.id.iv2, if (secondData.second_is_checked == 0) R.mipmap.ic_select_false else R.mipmap.ic_select_true)
            .setOnClickListener(R.id.iv2, View.OnClickListener {
                if (secondData.second_is_checked == 0) {
                    secondData.second_is_checked = 1
                    iv2.setImageResource(R.mipmap.ic_select_true)
                    // Recomputes the parent that has the same firstIndex.
                    setFirstChecked(true, secondData.firstIndex)
                } else {
                    secondData.second_is_checked = 0
                    iv2.setImageResource(R.mipmap.ic_select_false)
                    setFirstChecked(false, secondData.firstIndex)
                }
            })
    }

    /**
     * Walks the whole data list and forces each type 2 item with this firstIndex to the parent's
     * state. For example, checking the parent with firstIndex 3 sets second_is_checked to 1 on
     * every child whose firstIndex is 3.
     */
    private fun setSecondChecked(firstIsChecked: Boolean, firstIndex: Int) {
        data.forEachIndexed { i, multiItemEntity ->
            if (multiItemEntity.itemType == 2) {
                val secondData = multiItemEntity as UserSecondPerssionsData
                if (secondData.firstIndex == firstIndex) {
                    if (firstIsChecked) {
                        secondData.second_is_checked = 1
                    } else {
                        secondData.second_is_checked = 0
                    }
                    // Every matching child is refreshed, even one whose flag did not change.
                    // Posting defers the refresh until after the current click returns.
                    Handler().post { notifyItemChanged(i) }
                }
            }
        }
    }

    /**
     * Derives the parent's flag from its children, but redraws the parent only when that flag ends
     * up changed to 1 or cleared from a nonzero value.
     */
    private fun setFirstChecked(secondIsChecked: Boolean, firstIndex: Int) {
        data.forEachIndexed { i, multiItemEntity ->
            if (multiItemEntity.itemType == 1) {
                val firstData = multiItemEntity as UserFirstPerssionsData
                var isNotify = false
                if (firstIndex == firstData.firstIndex) {
                    if (secondIsChecked) {
                        //所有二级权限是否都选中
                        if (firstData.second_module_info?.size!! == firstData.second_module_info?.filter { it.second_is_checked == 1 }?.size ?: 0) {
                            firstData.first_is_checked = 1
                            isNotify = true
                        } else {
                            firstData.first_is_checked = 0
                        }
                    } else {
                        // Unchecking any child always unchecks the parent, which is redrawn only
                        // if it was checked before.
                        isNotify = firstData.first_is_checked != 0
                        firstData.first_is_checked = 0
                    }
                    if (isNotify)
                        Handler().post { notifyItemChanged(i) }
                }
            }
        }
    }
}
