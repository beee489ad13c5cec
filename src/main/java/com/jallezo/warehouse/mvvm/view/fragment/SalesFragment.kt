package com.jallezo.warehouse.mvvm.view.fragment

import com.jallezo.warehouse.R
import com.jallezo.warehouse.base.BaseFragment

/**
 * The sales tab of MainActivity. Its layout shows only the tab's title.
 */
class SalesFragment : BaseFragment() {
    override val getLayoutId = R.layout.fragment_sales

    override fun initView() {
    }

    override fun initListener() {
    }

    override fun dataCallback() {
    }

    override fun initData() {
    }
}
