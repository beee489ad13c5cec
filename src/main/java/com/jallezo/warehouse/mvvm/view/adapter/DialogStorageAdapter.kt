/*
 * Lists storages by name for a bottom dialog and paints the selected row colorRed and every other
 * row color_50. setSelectPosition stores the index and then redraws all rows.
 */
package com.jallezo.warehouse.mvvm.view.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallezo.warehouse.R
import com.jallezo.warehouse.mvvm.model.StorageInfoData

class DialogStorageAdapter :
    BaseQuickAdapter<StorageInfoData, BaseViewHolder>(R.layout.item_bottom_storage) {

    /**
     * -1 matches no row, so nothing is highlighted until a position is chosen.
     */
    private var position = -1

    override fun convert(helper: BaseViewHolder, item: StorageInfoData?) {
        helper.setText(R.id.tv, item?.storage_name)
        if (helper.position == position) {
            helper.setTextColor(R.id.tv, mContext.resources.getColor(R.color.colorRed))
        } else {
            helper.setTextColor(R.id.tv, mContext.resources.getColor(R.color.color_50))
        }
    }

    fun setSelectPosition(position: Int) {
        this.position = position
        notifyDataSetChanged()
    }
}
