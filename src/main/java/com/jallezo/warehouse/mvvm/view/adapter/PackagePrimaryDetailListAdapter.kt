/*
 * Binds each package detail entry as a row showing its item names, classes, warehouse, stock and
 * an editable quantity. Taps on the quantity edit control and on the delete button go to the
 * adapter's child-click listener.
 */
package com.jallezo.warehouse.mvvm.view.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallezo.warehouse.R
import com.jallezo.warehouse.mvvm.model.PackageDetail

class PackagePrimaryDetailListAdapter :
    BaseQuickAdapter<PackageDetail, BaseViewHolder>(R.layout.item_package_primary_detail_list) {

    override fun convert(helper: BaseViewHolder, item: PackageDetail?) {
        // item is nullable, so a missing entry shows the text null in each field.
        helper.setText(R.id.tvName, "商品名称/型号: ${item?.materiel_name}/${item?.type_name}")
            .setText(R.id.tvType1, "一级类型: ${item?.first_class_name}")
            .setText(R.id.tvType2, "二级类型: ${item?.second_class_name}")
            .setText(R.id.tvStore, "所在仓库: ${item?.storage_name}")
            .setText(R.id.tvCurrentNum, "当前库存: ${item?.storage_num}")
            .setText(R.id.edtNum, "${item?.num}")
            .addOnClickListener(R.id.tvNumEdt)
            .addOnClickListener(R.id.btnDelete)
    }
}
