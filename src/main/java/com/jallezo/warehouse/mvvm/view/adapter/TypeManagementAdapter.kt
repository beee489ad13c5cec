/*
 * Binds each category row's material name and type, then its first- and second-level class names,
 * and exposes the modify and delete buttons as child clicks.
 */
package com.jallezo.warehouse.mvvm.view.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallezo.warehouse.R
import com.jallezo.warehouse.mvvm.model.MaterialTypeData

/**
 * 品类管理适配器
 */
class TypeManagementAdapter : BaseQuickAdapter<MaterialTypeData, BaseViewHolder>(R.layout.item_type_management) {

    override fun convert(helper: BaseViewHolder, item: MaterialTypeData?) {
        // A null item or field shows as the text null, for example "null/null".
        helper.setText(R.id.tvWuliao, "物料: ${item?.materiel_name}/${item?.type_name}")
            .setText(R.id.tvType, "一级类目-二级类目: ${item?.firstClassName}-${item?.secondClassName}")
            .addOnClickListener(R.id.btnModify, R.id.btnDelete)
    }
}
