/*
 * Shows operation records on seven tabs in a ViewPager, each tab an OperationRecordsFragment
 * created with its own type argument. The tab titles come from mTitleTypes through
 * BaseTabViewPagerAdapter. The "position" intent extra chooses the tab that is selected first.
 */
package com.jallezo.warehouse.mvvm.view.activity

import com.jallezo.warehouse.R
import com.jallezo.warehouse.base.BaseActivity
import com.jallezo.warehouse.base.BaseTabViewPagerAdapter
import com.jallezo.warehouse.mvvm.view.fragment.tab.OperationRecordsFragment
import kotlinx.android.synthetic.main.activity_operation_records.*

class OperationRecordsActivity : BaseActivity() {
    override val getLayoutId: Int = R.layout.activity_operation_records

    override fun initView() {
        intent?.run {
            itemPosition = getIntExtra("position", 0)
        }
        val mAdapter = BaseTabViewPagerAdapter(supportFragmentManager, mFragments, mTitleTypes)
        // Setting the page limit to the fragment count keeps all seven pages attached once they
        // are created, so switching tabs does not rebuild them.
        vp.offscreenPageLimit = mFragments.size
        vp.adapter = mAdapter
        tabLayout.setupWithViewPager(vp)
        // The current item is set only after the adapter is attached, because before that the
        // pager has no pages to select.
        vp.currentItem = itemPosition
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    override fun dataCallback() {
    }

    // The default of 0 opens the "全部" tab when no "position" extra is given.
    private var itemPosition = 0

    private val mTitleTypes = arrayListOf<String>("全部", "入库", "出库", "调拨", "套餐出库", "已撤销", "已作废")
    // Tab i is titled mTitleTypes[i], so the two lists must keep the same order. The argument
    // differs from the index: the third tab, "出库", uses 3 and the fourth, "调拨", uses 6.
    private val mFragments = arrayListOf<OperationRecordsFragment>(
        OperationRecordsFragment.newInstance(0),
        OperationRecordsFragment.newInstance(1),
        OperationRecordsFragment.newInstance(3),
        OperationRecordsFragment.newInstance(6),
        OperationRecordsFragment.newInstance(2),
        OperationRecordsFragment.newInstance(4),
        OperationRecordsFragment.newInstance(5)
    )

}
