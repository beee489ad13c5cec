/*
 * Manages sub-accounts: it lists them, and each row lets the user enable or disable, delete, reset
 * the password or open permission settings; a button adds new accounts. Each action goes through a
 * UserViewModel method, and the activity observes that method's LiveData. Success toasts, and for
 * most actions it triggers smartRefresh.autoRefresh(), which fires the refresh listener and
 * reloads the list. When started with extra "type" equal to 1, tapping a row hands that account
 * back through LiveDataBus and closes the screen.
 */
package com.jallezo.warehouse.mvvm.view.activity

import android.app.AlertDialog
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.jallezo.warehouse.R
import com.jallezo.warehouse.base.BaseActivity
import com.jallezo.warehouse.isLogin
import com.jallezo.warehouse.isSuccess
import com.jallezo.warehouse.logg
import com.jallezo.warehouse.mvvm.model.ChildAccountListData
import com.jallezo.warehouse.mvvm.view.adapter.ChildAccountSettingAdapter
import com.jallezo.warehouse.mvvm.view_model.UserViewModel
import com.jallezo.warehouse.textIsEmpty
import com.jallezo.warehouse.verifyLogin
import com.lorrotor.lib_base.emptyListView
import com.lorrotor.lib_base.errorListView
import com.lorrotor.lib_base.helper.LiveDataBus
import com.lorrotor.lib_base.helper.LoadingDialogHelper
import com.lorrotor.lib_base.toast
import kotlinx.android.synthetic.main.activity_child_account_setting.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import com.jallezo.warehouse.widget.dialog.CommonDialog

class ChildAccountSettingActivity : BaseActivity() {

    override val getLayoutId: Int = R.layout.activity_child_account_setting
    /**
     * Launch mode read from the intent extra "type", defaulting to 0; the adapter receives it too,
     * and only 1 enables row selection.
     */
    private var type = 0
    internal val mViewModel: UserViewModel by lazy { ViewModelProviders.of(this).get(UserViewModel::class.java) }
    private val mAdapter: ChildAccountSettingAdapter by lazy { ChildAccountSettingAdapter() }

    override fun initView() {
        intent?.let { type = it.getIntExtra("type", 0) }
        rvList.layoutManager = LinearLayoutManager(mContext)
        mAdapter.setType(type)
        rvList.adapter = mAdapter
        rvList.addItemDecoration(
            DividerItemDecoration(mContext,DividerItemDecoration.VERTICAL)
        )
        // The whole list comes back in one request, so only pull-to-refresh is used and load-more
        // is off.
        smartRefresh.setEnableLoadMore(false)
    }

    override fun initListener() {
        // The result arrives in the childAccountListResult observer, which is the place that calls
        // finishRefresh().
        smartRefresh.setOnRefreshListener { mViewModel.getChildAccountList() }
        mAdapter.setOnItemChildClickListener { _, view, position ->
            val data = mAdapter.data[position]
            when (view.id) {
                R.id.btnUseOrNor -> {
                    // The mode toggles the current state: is_active 1 opens mode 1 (disable),
                    // which later sends status 0; is_active 0 opens mode 0, which sends status 1.
                    settingDialog(data, if (data.is_active != 0) 1 else 0)
                }
                R.id.btnDelete -> {
                    settingDialog(data, 2)
                }
                R.id.btnPassInitialize -> {
                    settingDialog(data, 3)
                }
                R.id.btnSetPermissions -> {
                    startActivity<SetPermissionsActivity>("id" to data.id)
                }
            }
        }

        mAdapter.setOnItemClickListener { _, _, position ->
            if (type==1){
                val data = mAdapter.data[position]
                // The row is posted under the key "Select_Storage_User" before finish(), so
                // whoever observes that key receives the chosen account.
                LiveDataBus.get().with("Select_Storage_User").value = data
                finish()
            }

        }

        btnAddNewAccount.onClick { showAddChildAccountDialog() }

    }

    override fun dataCallback() {
        // A successful but empty list shows the empty view, and a failed response shows the error
        // view. The refresh indicator is stopped in every case.
        mViewModel.childAccountListResult.observe(this, Observer { response ->
            logg("childAccountListResult: $response")
            verifyLogin(response.code)
            if (isSuccess(response.code)) {
                response.data?.let {
                    mAdapter.setNewData(it)
                    if (it.size == 0) {
                        mAdapter.setEmptyView(emptyListView(rvList))
                    }
                }
            } else {
                mAdapter.setEmptyView(errorListView(rvList))
                toast(response.msg)
            }
            smartRefresh.finishRefresh()
        })

        // This observer and the delete and add observers all reload the list on success, so the
        // shown state matches the server. Each one dismisses the loading dialog opened before its
        // request.
        mViewModel.transAccountStatusResult.observe(this, Observer { response ->
            logg("transAccountStatusResult: $response")
            verifyLogin(response.code)
            if (isSuccess(response.code)) {
                toast("操作成功")
                smartRefresh.autoRefresh()
            } else {
                toast(response.msg)
            }
            LoadingDialogHelper.dissmissLoadingDialog()
        })

        mViewModel.deleteChildAccountResult.observe(this, Observer { response ->
            logg("deleteChildAccountResult: $response")
            verifyLogin(response.code)
            if (isSuccess(response.code)) {
                toast("账号删除成功")
                smartRefresh.autoRefresh()
            } else {
                toast(response.msg)
            }
            LoadingDialogHelper.dissmissLoadingDialog()
        })

        // Unlike the other actions, a successful password reset does not reload the list.
        mViewModel.transAccountPasswordResult.observe(this, Observer { response ->
            logg("transAccountPasswordResult: $response")
            verifyLogin(response.code)
            if (isSuccess(response.code)) {
                toast("密码重置成功")
            } else {
                toast(response.msg)
            }
            LoadingDialogHelper.dissmissLoadingDialog()
        })


        mViewModel.addChildAccountResult.observe(this, Observer { response ->
            logg("addChildAccountResult: $response")
            verifyLogin(response.code)
            if (isSuccess(response.code)) {
                toast("账号添加成功")
                smartRefresh.autoRefresh()
            } else {
                toast(response.msg)
            }
            LoadingDialogHelper.dissmissLoadingDialog()
        })
    }

    override fun initData() {
        // autoRefresh() both shows the refresh animation and invokes the refresh listener, which
        // performs the first list request.
        smartRefresh.autoRefresh()
    }

    // type: 0 enable, 1 disable, 2 delete, 3 reset password
    private fun settingDialog(data: ChildAccountListData, type: Int) {
        // The type parameter shadows the activity's type field, so inside this method it means the
        // dialog mode from the comment above, not the launch mode.
        AlertDialog.Builder(mContext)
            .setMessage(
                when (type) {
                    0 -> "是否启用该账号?"
                    1 -> "是否禁用该账号?"
                    2 -> "是否删除该账号?"
                    else -> "是否重置该账号密码"
                }
            )
            .setNegativeButton("否") { dialogInterface, _ -> dialogInterface.dismiss() }
            .setPositiveButton("是") { dialogInterface, _ ->
                LoadingDialogHelper.showLoadingDialog(mContext, "正在努力...")
                // The modes are inverted into status values: mode 0 (enable) sends 1, and mode 1
                // (disable) sends 0.
                when (type) {
                    0 -> isLogin { mViewModel.transAccountStatus(data.id, 1) }
                    1 -> isLogin { mViewModel.transAccountStatus(data.id, 0) }
                    2 -> isLogin { mViewModel.deleteChildAccount(data.id) }
                    3 -> isLogin { mViewModel.transAccountPassword(data.id) }
                }
                dialogInterface.dismiss()
            }
            .create()
            .show()
    }

    /**
     * This map is a field, so values persist between add dialogs; each dialog and each submit
     * overwrite or remove every key they use.
     */
    internal val addParams = HashMap<String, String>()
    private fun showAddChildAccountDialog() {
        val dialog = CommonDialog(mContext!!)
            .setLayoutView(R.layout.dialog_add_child_account)
            .setCancelable_(true)
            .showDialog()

        val edtUserName = dialog.findViewById<EditText>(R.id.edtUserName)
        val edtNickName = dialog.findViewById<EditText>(R.id.edtNickName)
        val edtMobile = dialog.findViewById<EditText>(R.id.edtMobile)
        val cbStatus = dialog.findViewById<CheckBox>(R.id.cbStatus)
        val btnSure = dialog.findViewById<Button>(R.id.btnSure)
        // Resets is_active for every new dialog, since the checkbox starts unchecked and the map
        // may still hold "1" from an earlier add.
        addParams["is_active"] = "0"
        cbStatus.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                addParams["is_active"] = "1"
            } else {
                addParams["is_active"] = "0"
            }
        }

        // Validation runs in order: the username first, then the nickname. An empty field shows a
        // toast and returns early, which leaves the dialog open for correction.
        btnSure.onClick {
            val userName = edtUserName.text.toString()
            if (textIsEmpty(userName)) {
                toast("请输入登录账号")
                return@onClick
            }
            addParams["username"] = userName

            val nickName = edtNickName.text.toString()
            if (textIsEmpty(nickName)) {
                toast("请输入昵称")
                return@onClick
            }
            addParams["nickname"] = nickName

            val mobile = edtMobile.text.toString()
            // Mobile is optional. Removing the key when the field is empty keeps a number from a
            // previous submission from being sent.
            if (!textIsEmpty(mobile)) {
                addParams["mobile"] = mobile
            } else {
                addParams.remove("mobile")
            }

            isLogin {
                LoadingDialogHelper.showLoadingDialog(mContext, "正在添加...")
                mViewModel.addChildAccount(addParams)
            }

            // The dialog closes right after the request is issued; the outcome is reported by the
            // addChildAccountResult observer.
            dialog.dismiss()
        }

    }
}
