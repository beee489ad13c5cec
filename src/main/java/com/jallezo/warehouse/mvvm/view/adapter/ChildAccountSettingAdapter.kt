/*
 * Binds one row per child account, showing its nickname, username, mobile and last login time. An
 * empty mobile shows "未设置" and an empty login time shows "暂无登录记录". The enable/disable button takes
 * its label and background from is_active. Clicks on the four action buttons go to the adapter's
 * child-click listener, and setType decides whether their row is shown.
 */
package com.jallezo.warehouse.mvvm.view.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallezo.warehouse.R
import com.jallezo.warehouse.mvvm.model.ChildAccountListData
import com.jallezo.warehouse.textIsEmpty

class ChildAccountSettingAdapter :
    BaseQuickAdapter<ChildAccountListData, BaseViewHolder>(R.layout.item_child_account_setting) {

    /**
     * The default of 0 shows btnLayout, and any other value hides it. setType does not redraw, so
     * rows that are already bound keep their old visibility until they are bound again.
     */
    private var type = 0

    override fun convert(helper: BaseViewHolder, item: ChildAccountListData?) {
        helper.setText(R.id.tvNickName, "昵称: ${item?.nickname}")
            .setText(R.id.tvUserName, "账号: ${item?.username}")
            .setText(R.id.tvMobile, "手机号: ${if (textIsEmpty(item?.mobile)) "未设置" else item?.mobile}")
            .setText(R.id.tvLastLoginTime, "最近登录: ${if (textIsEmpty(item?.last_login_time)) "暂无登录记录" else item?.last_login_time}")
            .addOnClickListener(
                R.id.btnUseOrNor,
                R.id.btnDelete,
                R.id.btnPassInitialize,
                R.id.btnSetPermissions
            )
            .setBackgroundRes(R.id.btnUseOrNor, if (item?.is_active == 0) R.color.colorStyle else R.color.colorGrayLine)
            .setText(R.id.btnUseOrNor, if (item?.is_active == 0) "启用" else "禁用")
            .setGone(R.id.btnLayout, type == 0)
    }

    fun setType(type: Int) {
        this.type = type
    }
}
