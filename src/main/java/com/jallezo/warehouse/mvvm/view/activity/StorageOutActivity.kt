/*
 * Outbound-stock screen with two tabs, a stock list and a package list. Each tab is a fragment
 * created with argument 2. A ViewPager pages between them and is linked to a TabLayout for the tab
 * headers.
 */
package com.jallezo.warehouse.mvvm.view.activity

import com.jallezo.warehouse.R
import com.jallezo.warehouse.base.BaseActivity
import com.jallezo.warehouse.base.BaseFragment
import com.jallezo.warehouse.base.BaseTabViewPagerAdapter
import com.jallezo.warehouse.mvvm.view.fragment.tab.PackageListFragment
import com.jallezo.warehouse.mvvm.view.fragment.tab.StorageOutNewFragment
import kotlinx.android.synthetic.main.activity_warehouse_out.*

/**
 * @explain   出库
 */
class StorageOutActivity : BaseActivity() {
    private val mTitleTypes = arrayListOf("库存列表", "套餐列表")
    // Kept in the same order as mTitleTypes, because initView hands both lists to the adapter
    // together.
    private val mFragments = arrayListOf<BaseFragment>(
        StorageOutNewFragment.newInstance(2),
        PackageListFragment.newInstance(2)
    )

    override val getLayoutId = R.layout.activity_warehouse_out

    override fun initData() {

    }

    override fun initView() {
        val pagerAdapter = BaseTabViewPagerAdapter(supportFragmentManager, mFragments, mTitleTypes)
        // Setting the offscreen limit to the tab count keeps both fragments alive, so switching
        // tabs does not rebuild either one.
        vp.offscreenPageLimit = mFragments.size
        vp.adapter = pagerAdapter
        tabLayout.setupWithViewPager(vp)
    }

    override fun dataCallback() {
    }


    override fun initListener() {
    }
}
