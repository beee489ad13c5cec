/*
 * Shows a stock list and a package list as two swipeable tabs, linking a ViewPager with a
 * TabLayout. Both fragments are created with argument 1. Titles and fragments are parallel lists
 * matched by index in the adapter, so they must stay the same length and order.
 */
package com.jallezo.warehouse.mvvm.view.activity

import com.jallezo.warehouse.R
import com.jallezo.warehouse.base.BaseActivity
import com.jallezo.warehouse.base.BaseFragment
import com.jallezo.warehouse.base.BaseTabViewPagerAdapter
import com.jallezo.warehouse.mvvm.view.fragment.tab.PackageListFragment
import com.jallezo.warehouse.mvvm.view.fragment.tab.StorageOutNewFragment
import kotlinx.android.synthetic.main.activity_inventory.*

class InventoryActivity : BaseActivity() {

    override val getLayoutId: Int = R.layout.activity_inventory


    private val mTitleTypes = arrayListOf("库存列表", "套餐列表")
    private val mFragments = arrayListOf<BaseFragment>(
        StorageOutNewFragment.newInstance(1),
        PackageListFragment.newInstance(1)
    )


    override fun initView() {
        val mVPAdapter = BaseTabViewPagerAdapter(supportFragmentManager, mFragments, mTitleTypes)
        // Setting the limit to the fragment count keeps both pages alive, so switching tabs does
        // not recreate them.
        vp.offscreenPageLimit = mFragments.size

        //准备Adapter
        vp.adapter = mVPAdapter

        //ViewPager和TabLayout关联
        tabLayout.setupWithViewPager(vp)

    }

    override fun initData() {
    }

    override fun dataCallback() {


    }

    override fun initListener() {

    }

}
