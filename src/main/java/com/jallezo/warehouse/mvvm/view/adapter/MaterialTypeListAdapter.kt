/*
 * Renders a three-level material category tree with a multi-item adapter. View type 1 rows are
 * first-level categories, type 2 rows are second-level categories and type 3 rows are materials.
 * Each row is cast to its model class and bound by its own method. Tapping a level-1 or level-2
 * row expands or collapses its children, and the arrow icon follows isExpanded. managementType is
 * set from outside and decides which modify, delete and add buttons are visible; their clicks go
 * to the child-click listener.
 */
package com.jallezo.warehouse.mvvm.view.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jallezo.warehouse.R
import com.jallezo.warehouse.mvvm.model.MaterialFirstTypeData
import com.jallezo.warehouse.mvvm.model.MaterialSecondTypeData
import com.jallezo.warehouse.mvvm.model.MaterialTypeData

class MaterialTypeListAdapter(data: List<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Each item's itemType must match one of these keys, and its class must match the cast used
     * for that type, or binding throws ClassCastException.
     */
    init {
        addItemType(1, R.layout.item_material_type_1)
        addItemType(2, R.layout.item_material_type_2)
        addItemType(3, R.layout.item_material_type)
    }

    /**
     * setGone shows a view when its flag is true. With 1, level-1 buttons and level-2 modify/delete
     * are shown. With 2, level-2 add and the leaf buttons are shown. With 0, every button is shown.
     */
    private var managementType = 0

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {

        // A view type other than 1, 2 or 3 leaves the row unbound.
        when (helper.itemViewType) {
            1 -> setType1(helper, item)
            2 -> setType2(helper, item)
            3 -> setType(helper, item)
        }

    }

    private fun setType1(helper: BaseViewHolder, item: MultiItemEntity?) {
        val data = item as MaterialFirstTypeData
        helper.setText(R.id.tvTitle1, data.class_name)
            .setImageResource(
                R.id.ivArrow1,
                if (data.isExpanded) R.mipmap.icon_arrow_down else R.mipmap.icon_arrow_right
            )
            .setGone(R.id.btnLayout1, managementType != 2)
            .addOnClickListener(R.id.btnModify1, R.id.btnDelete1, R.id.btnAdd1)
        // The position is read at tap time rather than captured at bind time, because expanding or
        // collapsing rows above this one shifts positions after binding.
        helper.itemView.setOnClickListener {
            val pos = helper.adapterPosition
            if (data.isExpanded) {
                collapse(pos)
            } else {
                expand(pos)
            }
        }
    }

    /**
     * In the default mode 0, all three level-2 buttons are visible, because both conditions hold.
     */
    private fun setType2(helper: BaseViewHolder, item: MultiItemEntity?) {
        val data = item as MaterialSecondTypeData
        helper.setText(R.id.tvTitle2, data.class_name)
            .setImageResource(
                R.id.ivArrow2,
                if (data.isExpanded) R.mipmap.icon_arrow_down else R.mipmap.icon_arrow_right
            )
            .setGone(R.id.btnAdd2, managementType != 1)
            .setGone(R.id.btnDelete2, managementType != 2)
            .setGone(R.id.btnModify2, managementType != 2)
            .addOnClickListener(R.id.btnModify2, R.id.btnDelete2, R.id.btnAdd2)
        helper.itemView.setOnClickListener {
            val pos = helper.adapterPosition
            if (data.isExpanded) {
                collapse(pos)
            } else {
                expand(pos)
            }
        }
    }

    private fun setType(helper: BaseViewHolder, item: MultiItemEntity?) {
        val data = item as MaterialTypeData
        helper.setText(
            R.id.tvTitle,
            "${data.materiel_name}/${data.type_name}"
        ).setGone(R.id.btnLayout,managementType != 1)
            .addOnClickListener(R.id.btnModify, R.id.btnDelete)
    }

    /**
     * Does not redraw, so rows that are already bound keep their button visibility until they are
     * bound again.
     */
    fun setManagementType(managementType: Int) {
        this.managementType = managementType
    }
}
