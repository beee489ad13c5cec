/*
 * Binds a two-level expandable package list: type 0 header rows show a package's name and the
 * person who added it, and type 1 child rows show one item's names, classes, warehouse, stock and
 * required quantity. Tapping a header expands or collapses its children. Header buttons are routed
 * to the adapter's child-click listener, and the shared type flag decides which button group the
 * headers show.
 */
package com.jallezo.warehouse.mvvm.view.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jallezo.warehouse.R
import com.jallezo.warehouse.listIsEmpty
import com.jallezo.warehouse.mvvm.model.PackageFirstData
import com.jallezo.warehouse.mvvm.model.PackageSecondData

class PackageListAdapter(data: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {


    init {
        // convert casts type 0 rows to PackageFirstData and type 1 rows to PackageSecondData, so
        // each entity's itemType must follow this mapping.
        addItemType(0, R.layout.item_package_list)
        addItemType(1, R.layout.item_package_second_list)
    }

    /**
     * setGone shows a view when its flag is true. With 1, the default, btnInventoryLayout is shown
     * and btnOut is hidden. Any other value hides the layout and shows btnOut.
     */
    private var type = 1

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        when (helper.itemViewType) {
            0 -> {
                setType0(helper, item)
            }
            1 -> {
                setType1(helper, item)
            }
        }
    }

    private fun setType0(helper: BaseViewHolder, item: MultiItemEntity?) {
        val data = item as PackageFirstData
        // The out button is painted gray when listIsEmpty reports no package_detail entries, and
        // red otherwise.
        helper.setText(R.id.tvName, "套餐名称: ${data.package_name}")
            .setText(R.id.tvUser, "添加人: ${data.username}")
            .setImageResource(
                R.id.ivArrow,
                if (data.isExpanded) R.mipmap.icon_arrow_down else R.mipmap.icon_arrow_right
            )
            .addOnClickListener(R.id.btnOut)
            .addOnClickListener(R.id.btnAdd)
            .addOnClickListener(R.id.btnDelete)
            .addOnClickListener(R.id.btnFix)
            .setGone(R.id.btnInventoryLayout, type == 1)
            .setGone(R.id.btnOut, type != 1)
            .setBackgroundColor(
                R.id.btnOut,mContext.resources.getColor(
                    if (listIsEmpty(data.package_detail)) R.color.colorGrayLine else R.color.colorRed
                )
            )
        helper.itemView.setOnClickListener {
            // The position is read when the click happens, not when the row is bound, because
            // expanding or collapsing other headers shifts this row's position afterwards.
            val position = helper.adapterPosition
            if (data.isExpanded) {
                collapse(position)
            } else {
                expand(position)
            }
        }
    }

    private fun setType1(helper: BaseViewHolder, item: MultiItemEntity?) {
        val data = item as PackageSecondData
        helper.setText(R.id.tvName, "商品名称/型号: ${data.materiel_name}/${data.type_name}")
            .setText(R.id.tvType1, "一级类型: ${data.first_class_name}")
            .setText(R.id.tvType2, "二级类型: ${data.second_class_name}")
            .setText(R.id.tvStore, "所在仓库: ${data.storage_name}")
            .setText(R.id.tvCurrentNum, "当前库存: ${data.storage_num}")
            .setText(R.id.tvNum, "套餐内需数量: ${data.num}")
    }

    /**
     * Only rows bound after this call pick up the new value, so visible headers change only once
     * the list is refreshed.
     */
    fun setType(type: Int) {
        this.type = type
    }
}
