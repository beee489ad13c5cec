/*
 * Binds each warehouse row's name, address and keeper name behind fixed Chinese labels and exposes
 * the modify and delete buttons as child clicks.
 */
package com.jallezo.warehouse.mvvm.view.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallezo.warehouse.R
import com.jallezo.warehouse.mvvm.model.StorageInfoData

/**
 * 仓库管理适配器
 */
class StorageAdapter : BaseQuickAdapter<StorageInfoData, BaseViewHolder>(R.layout.item_storage) {

    override fun convert(helper: BaseViewHolder, item: StorageInfoData?) {
        // A null item or field shows as the text null after the label.
        helper.setText(R.id.tvStorageName, "仓库名称: ${item?.storage_name}")
            .setText(R.id.tvStorageAddress, "仓库地址: ${item?.storage_address}")
            .setText(R.id.tvUserName, "仓管: ${item?.nickname}")
            .addOnClickListener(R.id.btnModify, R.id.btnDelete)
    }
}
