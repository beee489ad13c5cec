package com.jallezo.warehouse.mvvm.view.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallezo.warehouse.R
import com.jallezo.warehouse.mvvm.model.InStorageListData

class InStorageListAdapter :
    BaseQuickAdapter<InStorageListData, BaseViewHolder>(R.layout.item_in_storage_list) {

    /**
     * Defaults to 1, so the button row is hidden until setType picks another value.
     */
    private var type = 1

    /**
     * setGone shows a view when its flag is true. The button row appears for any type but 1 and 3,
     * and tvAddPackage only for type 3.
     */
    override fun convert(helper: BaseViewHolder, item: InStorageListData?) {
        helper.setText(R.id.tv3, "型号: ${item?.materiel_name}/${item?.type_name}")
            .setText(R.id.tv4, "一级分类: ${item?.first_classs_name}")
            .setText(R.id.tvCall, "二级分类: ${item?.second_classs_name}")
            .setText(R.id.tvStorageName, "所在仓库: ${item?.storage_name}")
            .setText(R.id.tvStorageNum, "库存: ${item?.storage_num}")
            .setText(R.id.tvTime, "入库时间: ${item?.in_storage_time}")
            .setText(R.id.tvUser, "操作人员: ${item?.username}")
            .addOnClickListener(R.id.tvOutStorage, R.id.tvTransfers,R.id.tvAddPackage)
            .setGone(
                R.id.btnOutLayout,
                type != 1 && type != 3
            )
            .setGone(R.id.tvAddPackage, type == 3)
    }

    /**
     * Doesn't refresh, so it affects only rows bound afterwards.
     */
    fun setType(type: Int) {
        this.type = type
    }
}
