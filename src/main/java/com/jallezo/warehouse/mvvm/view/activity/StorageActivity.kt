/*
 * Lists storage records in a pull-to-refresh list and lets the user add, modify or delete them
 * through dialogs. Each refresh calls the view model's getStorageInfo under isLogin, and its
 * result goes to the adapter through refreshListData. The add, modify and delete results each show
 * a toast, start a new refresh on success and close the loading dialog. The add/modify dialog
 * fills the shared mParams map, which is cleared each time a dialog opens. An owner picked on
 * another screen arrives through LiveDataBus and is written into both mParams and the current
 * dialog's tvUser.
 */
package com.jallezo.warehouse.mvvm.view.activity

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.jallezo.warehouse.R
import com.jallezo.warehouse.base.BaseActivity
import com.jallezo.warehouse.id
import com.jallezo.warehouse.identity
import com.jallezo.warehouse.isLogin
import com.jallezo.warehouse.isSuccess
import com.jallezo.warehouse.logg
import com.jallezo.warehouse.refreshListData
import com.jallezo.warehouse.textIsEmpty
import com.jallezo.warehouse.verifyLogin
import com.jallezo.warehouse.mvvm.model.ChildAccountListData
import com.jallezo.warehouse.mvvm.model.StorageInfoData
import com.jallezo.warehouse.mvvm.view.adapter.StorageAdapter
import com.jallezo.warehouse.mvvm.view_model.StorageViewModel
import com.lorrotor.lib_base.helper.LiveDataBus
import com.lorrotor.lib_base.helper.LoadingDialogHelper
import com.lorrotor.lib_base.toast
import kotlinx.android.synthetic.main.activity_warehouse.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import com.jallezo.warehouse.widget.dialog.CommonDialog

class StorageActivity : BaseActivity() {

    private val mAdapter by lazy { StorageAdapter() }

    private val mViewModel: StorageViewModel by lazy { ViewModelProviders.of(this)[StorageViewModel::class.java] }

    /**
     * Request body for add or modify, holding "id" (modify only), "user_id", "storage_name" and
     * "storage_address". The dialog setup, the owner-picking observer and the confirm button all
     * write to it, so it must start empty for each dialog.
     */
    private val mParams = HashMap<String, String>()

    /**
     * Points to the owner label of the most recently opened dialog so the LiveDataBus observer can
     * show a picked nickname. It stays null until the first dialog opens, and the observer's safe
     * call tolerates that.
     */
    private var tvUser: TextView? = null

    override val getLayoutId: Int = R.layout.activity_warehouse

    override fun initView() {
        rvList.layoutManager = LinearLayoutManager(mContext)
        rvList.adapter = mAdapter
        // Load-more is off because each refresh fetches the whole list with no paging parameters.
        smartRefresh.setEnableLoadMore(false)
        rvList.addItemDecoration(DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL))
        // The observer is bound to this activity's lifecycle, so a pick made on the account screen
        // is delivered here once this screen is active again.
        LiveDataBus.get().with("Select_Storage_User", ChildAccountListData::class.java).observe(this,
            Observer { resp ->
                resp?.let {
                    tvUser?.text = it.nickname
                    // Picking is only possible when adding, where opening the dialog sets no
                    // "user_id"; a picked user sets it, replacing an earlier pick.
                    mParams["user_id"] = it.id.toString()
                }
            })
    }


    override fun initListener() {
        // Every refresh, whether pulled by the user or started by autoRefresh, reloads the full
        // list, and isLogin gates the request.
        smartRefresh.setOnRefreshListener {
            isLogin {
                mViewModel.getStorageInfo()
            }
        }
        mAdapter.setOnItemChildClickListener { _, view, position ->
            val data = mAdapter.data[position]
            when (view.id) {
                // Modify passes the row so the dialog can prefill its fields and ids; add passes
                // null with type 0.
                R.id.btnModify -> showStorageDialog(data, 1)
                R.id.btnDelete -> deleteStorage(data)
            }
        }
        btnAdd.onClick {
            showStorageDialog(null, 0)
        }

    }

    override fun dataCallback() {
        mViewModel.storageInfoResult.observe(this, Observer { resp ->
            logg(this, "storageInfoResult: ${resp.toString()}")
            // verifyLogin gets each response code before the result is handled.
            verifyLogin(resp.code)
            refreshListData(smartRefresh, rvList, mAdapter, resp)
        })
        // The three result observers follow one pattern. On success they toast and call
        // autoRefresh so the list shows the change; on failure they toast the server's msg. In
        // both cases they close the loading dialog that was opened before the request.
        mViewModel.deleteStorageResult.observe(this, Observer { resp ->
            logg(this, "deleteStorageResult: ${resp.toString()}")
            verifyLogin(resp.code)
            if (isSuccess(resp.code)) {
                toast("仓库删除成功")
                smartRefresh.autoRefresh()
            } else toast(resp.msg)
            LoadingDialogHelper.dissmissLoadingDialog()
        })
        mViewModel.modifyStorageResult.observe(this, Observer { resp ->
            logg(this, "modifyStorageResult: ${resp.toString()}")
            verifyLogin(resp.code)
            if (isSuccess(resp.code)) {
                toast("仓库修改成功")
                smartRefresh.autoRefresh()
            } else toast(resp.msg)
            LoadingDialogHelper.dissmissLoadingDialog()
        })
        mViewModel.addStorageResult.observe(this, Observer { resp ->
            logg(this, "addStorageResult: ${resp.toString()}")
            verifyLogin(resp.code)
            if (isSuccess(resp.code)) {
                toast("仓库添加成功")
                smartRefresh.autoRefresh()
            } else toast(resp.msg)
            LoadingDialogHelper.dissmissLoadingDialog()
        })
    }

    override fun initData() {
        smartRefresh.autoRefresh()
    }

    private fun deleteStorage(data: StorageInfoData) {
        // Deletion needs confirmation; the negative button only closes the alert.
        AlertDialog.Builder(mContext).setMessage("是否删除该仓库?").setNegativeButton("否") { dialog, _ ->
            dialog.dismiss()
        }.setPositiveButton("是") { dialog, _ ->
            isLogin {
                // The loading dialog opens only if isLogin runs its block, and the
                // deleteStorageResult observer closes it.
                LoadingDialogHelper.showLoadingDialog(mContext, "正在删除...")
                mViewModel.deleteStorage(data.id)
            }
            // The alert closes whether or not isLogin ran the request.
            dialog.dismiss()
        }.create().show()
    }

    /**
     * 修改或添加仓库,type为0是添加,type为1是修改
     */
    private fun showStorageDialog(data: StorageInfoData?, type: Int) {
        // Clearing first stops values from an earlier dialog, such as a modify's "id", from being
        // sent with this request.
        mParams.clear()
        val dialogView =
            CommonDialog(mContext!!).setLayoutView(R.layout.dialog_modify_or_add_storage).setCancelable_(true)
                .showDialog()
        val edtStorageName = dialogView.findViewById<EditText>(R.id.edtStorageName)
        val edtStorageAddress = dialogView.findViewById<EditText>(R.id.edtStorageAddress)
        // Reassigned on every opening so a later pick is written into this dialog, not an older
        // one.
        tvUser = dialogView.findViewById(R.id.tvUser)
        val noteNameLayout = dialogView.findViewById<LinearLayout>(R.id.noteLayout)
        val userLayout = dialogView.findViewById<LinearLayout>(R.id.userLayout)
        val tvNote = dialogView.findViewById<EditText>(R.id.tvNote)
        val btnPositive = dialogView.findViewById<Button>(R.id.btnPositive)
        /*根据当前用户身份显示或隐藏用户选择*/
        if (identity(this) == 0) userLayout.visibility = View.GONE else userLayout.visibility =
            View.VISIBLE
        if (type == 1) {
            data?.let {
                edtStorageName.setText(it.storage_name)
                edtStorageAddress.setText(it.storage_address)
                btnPositive.text = "修改"
                /*回显仓库所属用户*/
                tvUser!!.text = it.nickname
                noteNameLayout.visibility = View.GONE
                tvUser!!.isClickable = false
                // When modifying, "id" and "user_id" come from the row, and the owner cannot
                // change because tvUser is not clickable.
                mParams["id"] = it.id.toString()
                mParams["user_id"] = it.uid.toString()
            }
        } else {
            noteNameLayout.visibility = View.VISIBLE
            btnPositive.text = "添加"
            if (identity(this) == 0) {//不可选择用户,仓库归属当前账号
                tvUser!!.isClickable = false
                tvUser!!.visibility = View.GONE
                // With identity 0 the new storage belongs to the account returned by id(this).
                mParams["user_id"] = id(this).toString()
            } else {
                // For other identities "user_id" stays unset until a pick arrives; with no pick,
                // the add request is sent without it.
                tvUser!!.isClickable = true
                tvUser!!.visibility = View.VISIBLE
            }
        }
        //选择用户
        tvUser!!.onClick {
            // Only identity 1 may choose an owner, and only when adding; "type" to 1 opens the account screen in picking
            // mode, and the choice returns through "Select_Storage_User".
            if (type == 0 && identity(this@StorageActivity) == 1) {
                startActivity<ChildAccountSettingActivity>("type" to 1)
            }
        }
        // Name is checked before address. The first empty field toasts and returns, leaving the
        // dialog open, and each value reaches mParams only after it passes its check.
        btnPositive.onClick {
            val storageName = edtStorageName.text.toString()
            if (textIsEmpty(storageName)) {
                toast("请输入仓库名称")
                return@onClick
            } else mParams["storage_name"] = storageName
            val storageAddress = edtStorageAddress.text.toString()
            if (textIsEmpty(storageAddress)) {
                toast("请输入仓库地址")
                return@onClick
            } else mParams["storage_address"] = storageAddress
            // The dialog closes only if isLogin runs the block; the matching result observer later
            // closes the loading dialog.
            isLogin {
                LoadingDialogHelper.showLoadingDialog(mContext, if (type == 0) "正在添加..." else "正在修改...")
                // type picks the request: 0 calls addStorage and 1 calls modifyStorage, both with
                // the same mParams map.
                if (type == 0) mViewModel.addStorage(mParams) else mViewModel.modifyStorage(mParams)
                dialogView.dismiss()
            }
        }
    }
}
