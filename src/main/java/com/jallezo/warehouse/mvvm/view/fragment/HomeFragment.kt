/*
 * Shows a home screen with a three-column grid of module entries and a company title. Modules load
 * through CommonViewModel and user info through UserViewModel. initData starts a pull-to-refresh,
 * and its listener requests modules inside the isLogin block. The getUserModuleResult observer
 * fills the adapter and ends the refresh, while onResume and onHiddenChanged request user info
 * whose observer sets tvTitle. Tapping a grid item opens an activity chosen by the item's id.
 */
package com.jallezo.warehouse.mvvm.view.fragment

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.jallezo.warehouse.R
import com.jallezo.warehouse.base.BaseFragment
import com.jallezo.warehouse.isLogin
import com.jallezo.warehouse.isSuccess
import com.jallezo.warehouse.logg
import com.jallezo.warehouse.mvvm.view.activity.ChildAccountSettingActivity
import com.jallezo.warehouse.mvvm.view.activity.ClassifyActivity
import com.jallezo.warehouse.mvvm.view.activity.InventoryActivity
import com.jallezo.warehouse.mvvm.view.activity.OperationRecordsActivity
import com.jallezo.warehouse.mvvm.view.activity.StorageActivity
import com.jallezo.warehouse.mvvm.view.activity.StorageInActivity
import com.jallezo.warehouse.mvvm.view.activity.StorageOutActivity
import com.jallezo.warehouse.mvvm.view.activity.TypeManagementActivity
import com.jallezo.warehouse.mvvm.view.adapter.HomeAdapter
import com.jallezo.warehouse.mvvm.view_model.CommonViewModel
import com.jallezo.warehouse.mvvm.view_model.UserViewModel
import com.jallezo.warehouse.verifyLogin
import com.lorrotor.lib_base.textIsEmpty
import com.lorrotor.lib_base.toast
import kotlinx.android.synthetic.main.fragment_home.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity

class HomeFragment : BaseFragment() {
    override val getLayoutId: Int
        get() = R.layout.fragment_home

    /** MVVM之mViewModel对象初始化*/
    private val mViewModel by lazy { ViewModelProviders.of(this).get(CommonViewModel::class.java) }

    /**
     * Kept separate from mViewModel, so user info and modules arrive through different result
     * LiveData and observers.
     */
    private val mUserViewModel by lazy { ViewModelProviders.of(this).get(UserViewModel::class.java) }

    private val mAdapter by lazy { HomeAdapter() }

    override fun initView() {

        // Three items per row, each taking one cell.
        homeRv.layoutManager = GridLayoutManager(mContext, 3)
        homeRv.adapter = mAdapter

        // Only pull-down refresh is used, because the module list arrives whole and is set in one
        // call.
        smartRefresh.setEnableLoadMore(false)
    }

    override fun initListener() {

        ivScan.onClick {

        }

        ivSearch.onClick {
            if (textIsEmpty(edtSearch.text.trim().toString()))
                return@onClick

        }

        // Matches on the item's id rather than its position, so reordering the data keeps the same
        // screens; ids not listed do nothing.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            when (mAdapter.data[position].id) {
                //库存
                7 -> startActivity<StorageActivity>()

                //分类管理
                8 -> startActivity<ClassifyActivity>(
                    "managementType" to 1
                )

                //类型管理
                9 -> startActivity<TypeManagementActivity>()

                //子账号设置
                12 -> startActivity<ChildAccountSettingActivity>()

                //库存盘点
                14 -> startActivity<InventoryActivity>()

                //操作记录
                27 -> startActivity<OperationRecordsActivity>()

                //入库
                24 -> startActivity<StorageInActivity>()

                //出库
                25 -> startActivity<StorageOutActivity>()
            }
        }

        // finishRefresh is called only from the getUserModuleResult observer, so each refresh ends
        // when that result arrives.
        smartRefresh.setOnRefreshListener {
            isLogin(block = {
                //刷新数据
                mViewModel.getUserModule()
            })

        }

        edtSearch.onClick {
            startActivity<InventoryActivity>()
        }
    }

    override fun dataCallback() {

        mViewModel.getUserModuleResult.observe(this, Observer {
            logg(msg = "getUserModuleResult: $it")
            // verifyLogin receives the code before the success check, whether or not the call
            // succeeded.
            verifyLogin(it.code)
            if (isSuccess(it.code)) {
                it.data?.let {
                    // setNewData replaces the whole grid; null data leaves the previous items
                    // shown.
                    mAdapter.setNewData(it)
                }
            } else {
                toast(it.msg)
            }
            // Runs on success and failure alike, so the indicator stops once any result arrives.
            smartRefresh.finishRefresh()
        })

        mUserViewModel.userInfoResult.observe(this, Observer {
            logg(msg = "userInfoResult: $it")
            verifyLogin(it.code)
            // On failure nothing is shown here, unlike the module result, which toasts the
            // message.
            if (isSuccess(it.code)) {
                it.data?.let { userInfo ->
                    tvTitle.text = userInfo.companyname
                }
            }
        })
    }

    override fun initData() {
        // Triggers the refresh listener above, so the first module load also passes through
        // isLogin.
        smartRefresh.autoRefresh()
    }

    override fun onResume() {
        super.onResume()

        isLogin(block = {
            //刷新数据
            mUserViewModel.getUserInfo()
        })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Showing a fragment hidden by a transaction does not call onResume again, so the title is
        // refreshed here as well.
        if (!hidden) {
            isLogin(block = {
                //刷新数据
                mUserViewModel.getUserInfo()
            })
        }
    }
}
