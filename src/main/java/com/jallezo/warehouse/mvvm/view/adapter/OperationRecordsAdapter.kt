/*
 * Shows operation history as two row kinds, chosen by Config log type: ordinary stock moves and
 * package operations. Each kind maps its numeric type to a status label, and a cancelled action
 * has its own type code with a "(已撤销)" label. The undo button appears only for an undoable type
 * when is_cancel is 0 and is_self_logs is 1. The two undo buttons have different ids, so the
 * child-click listener can tell which kind of row was tapped.
 */
package com.jallezo.warehouse.mvvm.view.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jallezo.warehouse.R
import com.jallezo.warehouse.config.Config
import com.jallezo.warehouse.mvvm.model.CommonHistoryLogData
import com.jallezo.warehouse.mvvm.model.PackageHistoryLogData

class OperationRecordsAdapter(data: List<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * LOG_TYPE_COMMON rows must be CommonHistoryLogData and LOG_TYPE_PACKAGE rows
     * PackageHistoryLogData, or the casts throw.
     */
    init {
        addItemType(Config.LOG_TYPE_COMMON, R.layout.item_history_log_common)
        addItemType(Config.LOG_TYPE_PACKAGE, R.layout.item_history_log_package)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
        // A view type other than the two registered ones leaves the row unbound.
        when (helper.itemViewType) {
            Config.LOG_TYPE_COMMON -> setCommon(helper, item)
            Config.LOG_TYPE_PACKAGE -> setPackage(helper, item)
        }
    }

    private fun setCommon(helper: BaseViewHolder, item: MultiItemEntity?) {
        val data = item as CommonHistoryLogData
        // Codes 0 and 1 both read as inbound, 2 as outbound and 6 as transfer, and 7 to 9 are
        // their cancelled forms. Any other code gives an empty status.
        val type = data.type
        // Only types 0 and 1 get colorStateIn; every other type, including the cancelled inbound
        // type 7, is colored colorStateOut. For undo, a type 2 row with is_cancel 0 and
        // is_self_logs 1 shows btnUndoCommon, but a type 7 to 9 row never does. The
        // original-storage line appears only for type 6, so a cancelled transfer (type 9) hides
        // it.
        helper.setText(
            R.id.tvState, when (type) {
                0, 1 -> "状态: 入库"
                2 -> "状态: 出库"
                6 -> "状态: 调拨"
                7 -> "状态: 入库(已撤销)"
                8 -> "状态: 出库(已撤销)"
                9 -> "状态: 调拨(已撤销)"
                else -> ""
            }
        )
            .setTextColor(
                R.id.tvState, mContext.resources.getColor(
                    if (type == 0 || type == 1)
                        R.color.colorStateIn else R.color.colorStateOut
                )
            )
            .setGone(
                R.id.btnUndoCommon,
                (type == 0 || type == 1 || type == 2 || type == 6)
                        && data.is_cancel == 0
                        && data.is_self_logs == 1
            )
            .setGone(R.id.tvOriginalStorage, type == 6)
            .setText(
                R.id.tvName,
                "商品名称/型号: ${data.materiel_name}/${data.type_name}"
            )
            .setText(
                R.id.tvType,
                "商品类型: ${data.first_classs_name}/${data.second_classs_name}"
            )
            .setText(R.id.tvNum, "操作数量: ${data.oprate_num}")
            .setText(R.id.tvStorageName, "当前仓库: ${data.storage_name}")
            .setText(R.id.tvOriginalStorage, "原属仓库: ${data.original_storage_name}")
            .setText(R.id.tvStorageNum, "库存: ${data.storage_num}")
            .setText(R.id.tvTime, "操作时间: ${data.oprate_time}")
            .setText(R.id.tvUser, "操作人: ${data.username}")
            .addOnClickListener(R.id.btnUndoCommon)
    }

    private fun setPackage(helper: BaseViewHolder, item: MultiItemEntity?) {
        val data = item as PackageHistoryLogData
        // Of the package codes 3, 4, 5 and 10, only 3 (package out) can be undone. New packages
        // (4) and appends (5) never show the undo button.
        val type = data.type
        // Package rows never set a text color on tvState, so the status keeps the color given in
        // item_history_log_package.
        helper.setText(
            R.id.tvState, when (type) {
                3 -> "状态: 套餐出库"
                4 -> "状态: 新增套餐"
                5 -> "状态: 套餐追加"
                10 -> "状态: 套餐出库(已撤销)"
                else -> ""
            }
        )
            .setGone(
                R.id.btnUndoPackage,
                type == 3
                        && data.is_cancel == 0
                        && data.is_self_logs == 1
            )
            .setText(R.id.tvName, "套餐名称: ${data.package_name}")
            .setText(R.id.tvNum, "操作数量: ${data.package_num}")
            .setText(R.id.tvTime, "操作时间: ${data.oprate_time}")
            .setText(R.id.tvUser, "操作人: ${data.username}")
            .addOnClickListener(R.id.btnUndoPackage)
    }
}
