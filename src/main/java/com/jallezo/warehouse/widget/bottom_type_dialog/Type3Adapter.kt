/*
 * Shows each material type as materiel_name and type_name joined by a slash. At most one row,
 * chosen through setSelectPosition, gets the highlight colour, and it uses the same row layout as
 * the other type adapters.
 */
package com.jallezo.warehouse.widget.bottom_type_dialog

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallezo.warehouse.R
import com.jallezo.warehouse.mvvm.model.MaterialTypeData

class Type3Adapter : BaseQuickAdapter<MaterialTypeData, BaseViewHolder>(R.layout.item_type) {
    private var mPosition = -1

    override fun convert(helper: BaseViewHolder, item: MaterialTypeData?) {
        // A null item shows as "null/null", because string templates print null fields as that
        // text.
        helper.setText(R.id.tvType, "${item?.materiel_name}/${item?.type_name}")

        // A negative position leaves every row in the default colour.
        if (mPosition >= 0) {
            if (helper.adapterPosition == mPosition) {
                helper.setTextColor(R.id.tvType, Color.parseColor("#ff0000"))
            } else {
                helper.setTextColor(R.id.tvType, Color.parseColor("#505050"))
            }
        } else {
            helper.setTextColor(R.id.tvType, Color.parseColor("#505050"))
        }

    }

    fun setSelectPosition(position: Int) {
        mPosition = position
        // Redraws all rows so the highlight moves off the earlier row.
        notifyDataSetChanged()
    }
}
