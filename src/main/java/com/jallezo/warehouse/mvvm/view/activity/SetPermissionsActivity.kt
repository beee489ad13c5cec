/*
 * Shows a user's permission modules as a flattened two-level checklist and submits the ticked
 * ones. initView reads the user id from the intent into the shared params map, and initData starts
 * a refresh that calls getAllRole. The getAllRoleResult observer flattens each first-level item
 * and its second-level children into one adapter list. The button joins the checked ids into
 * params, a confirmation dialog sends params through setUserRole, and a successful save refreshes
 * the list again.
 */
package com.jallezo.warehouse.mvvm.view.activity

import android.app.AlertDialog
import android.content.DialogInterface
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.jallezo.warehouse.R
import com.jallezo.warehouse.base.BaseActivity
import com.jallezo.warehouse.isLogin
import com.jallezo.warehouse.isSuccess
import com.jallezo.warehouse.listIsEmpty
import com.jallezo.warehouse.logg
import com.jallezo.warehouse.mvvm.model.UserFirstPerssionsData
import com.jallezo.warehouse.mvvm.model.UserSecondPerssionsData
import com.jallezo.warehouse.mvvm.view.adapter.PermissionsAdapter
import com.jallezo.warehouse.mvvm.view_model.UserViewModel
import com.jallezo.warehouse.textIsEmpty
import com.jallezo.warehouse.verifyLogin
import com.lorrotor.lib_base.emptyListView
import com.lorrotor.lib_base.errorListView
import com.lorrotor.lib_base.helper.LoadingDialogHelper
import com.lorrotor.lib_base.toast
import com.lorrotor.lib_network.data.ApiResponse
import kotlinx.android.synthetic.main.activity_set_permissions.*
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * 设置用户权限
 */
class SetPermissionsActivity : BaseActivity(){

    private var id: Int = 0
    override val getLayoutId: Int = R.layout.activity_set_permissions

    private val mViewModel: UserViewModel by lazy {
        ViewModelProviders.of(this).get(UserViewModel::class.java)
    }

    override fun initView() {
        intent?.run {
            // A missing extra leaves id at 0, and that 0 is still put into params and used for
            // fetching.
            id = getIntExtra("id", 0)
            logg("id: $id")
            params["id"] = id.toString()
        }

        rvList.layoutManager = LinearLayoutManager(mContext)
        rvList.adapter = mAdapter
        smartRefresh.setEnableLoadMore(false)
    }


    override fun initListener() {
        // autoRefresh in initData and after a successful save both land here, so every reload goes
        // through getAllRole.
        smartRefresh.setOnRefreshListener { isLogin {
            mViewModel.getAllRole(id)
        } }

        btn.onClick {
            //获取选中的权限ID
            var firstModuleIds: String = ""
            var secondModuleIds: String = ""
            mAdapter.data.forEach {
                // itemType 1 marks first-level rows and 2 marks second-level rows, matching how
                // the observer fills the list.
                when(it.itemType) {
                    1 -> {
                        (it as UserFirstPerssionsData).run {
                            if (first_is_checked == 1)
                                firstModuleIds += "$first_role_id,"
                        }
                    }
                    2 -> {
                        (it as UserSecondPerssionsData).run {
                            if (second_is_checked == 1)
                                secondModuleIds += "$second_role_id,"
                        }
                    }
                }

            }
            logg("first_module: $firstModuleIds")
            logg("second_module: $secondModuleIds")
            // At least one row must be checked at each level; otherwise only a toast is shown and
            // nothing is sent.
            if (textIsEmpty(firstModuleIds) || textIsEmpty(secondModuleIds)) {
                toast("请勾选相应的权限")
            } else {
                // These keys overwrite any earlier values, so a repeated submit sends only the
                // latest selection alongside the id.
                params["first_module"] = firstModuleIds
                params["second_module"] = secondModuleIds
                showSetPermissionDialog()
            }
        }
    }

    /**
     * Holds id, first_module and second_module; it is filled in initView and on the button, and
     * sent whole by setUserRole.
     */
    internal val params = HashMap<String, String>()

    override fun dataCallback() {
        mViewModel.getAllRoleResult.observe(this@SetPermissionsActivity,
            Observer<ApiResponse<List<UserFirstPerssionsData>>> {
                logg("getAllRoleResult: $it")
                verifyLogin(it.code)
                if (isSuccess(it.code)) {
                    //注释(动态数据适配一二级)
                    it.data?.run {
                        // Clearing first stops rows from doubling up on each refresh.
                        adapterDataList.clear()
                        forEachIndexed { firstIndex, level0Item ->
                            //一级
                            level0Item.firstIndex = firstIndex
                            adapterDataList.add(level0Item)
                            //二级
                            level0Item.second_module_info
                                ?.forEachIndexed { secondIndex, level1Item ->
                                    level1Item.firstIndex = firstIndex
                                    level1Item.secondIndex = secondIndex
                                    adapterDataList.add(level1Item)
                                }

                        }
                        //如果列表为空
                        if (this@SetPermissionsActivity.listIsEmpty(this))
                            mAdapter.setEmptyView(emptyListView(rvList))
                        mAdapter.setNewData(adapterDataList)
                    }
                } else {
                    // On failure the old rows stay in the adapter and only the error view is set.
                    mAdapter.setEmptyView(errorListView(rvList))
                }
                // The refresh is finished on both paths, so the spinner stops after success or
                // error.
                smartRefresh.finishRefresh()
            })

        mViewModel.setUserRoleResult.observe(this@SetPermissionsActivity,
            Observer<ApiResponse<Any>> {
                logg("setUserRoleResult: $it")
                verifyLogin(it.code)
                if (isSuccess(it.code)) {
                    toast("权限设置成功")
                    // Reloads so the checkboxes reflect what the server now stores.
                    smartRefresh.autoRefresh()
                } else {
                    toast(it.msg)
                }
                // Closes the loading dialog opened in showSetPermissionDialog, whether or not the
                // save succeeded.
                LoadingDialogHelper.dissmissLoadingDialog()
            })
    }

    override fun initData() {
        smartRefresh.autoRefresh()
    }

    private val mAdapter by lazy {
        PermissionsAdapter(ArrayList())
    }
    /**
     * This one list is reused across refreshes and handed to the adapter via setNewData.
     */
    private var adapterDataList: MutableList<MultiItemEntity> = ArrayList()


    /**
     * Only the positive button sends the request; the negative button just closes the dialog and
     * leaves params filled.
     */
    private fun showSetPermissionDialog() {
        AlertDialog.Builder(mContext)
            .setMessage("是否确定设置权限?")
            .setNegativeButton("否",
                DialogInterface.OnClickListener { dialogInterface, i ->
                    dialogInterface.dismiss()
                })
            .setPositiveButton("是",
                DialogInterface.OnClickListener { dialogInterface, i ->
                    isLogin {
                        LoadingDialogHelper.showLoadingDialog(mContext, "设置中...")
                        mViewModel.setUserRole(params)
                        dialogInterface.dismiss()
                    }

                })
            .create().show()
    }
}
