package com.jallezo.warehouse.mvvm.view.fragment

import com.jallezo.warehouse.R
import com.jallezo.warehouse.base.BaseFragment

/**
 * The bill tab of MainActivity. Its layout shows only the tab's title.
 */
class BillFragment : BaseFragment() {
    override val getLayoutId = R.layout.fragment_bill

    override fun initView() {
    }

    override fun initListener() {
    }

    override fun dataCallback() {
    }

    override fun initData() {
    }
}
