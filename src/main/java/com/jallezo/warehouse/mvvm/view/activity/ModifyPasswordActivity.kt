/*
 * Lets a user change their password. A click on btn checks the three text fields in order, fills
 * the shared params map, and passes the changePassword call in a lambda to isLogin. The
 * changePasswordResult observer registered in dataCallback closes the loading dialog, calls
 * verifyLogin with the response code and shows the server message only when isSuccess fails.
 */
package com.jallezo.warehouse.mvvm.view.activity

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jallezo.warehouse.R
import com.jallezo.warehouse.base.BaseActivity
import com.jallezo.warehouse.isLogin
import com.jallezo.warehouse.isSuccess
import com.jallezo.warehouse.logg
import com.jallezo.warehouse.textIsEmpty
import com.jallezo.warehouse.verifyLogin
import com.jallezo.warehouse.mvvm.view_model.UserViewModel
import com.lorrotor.lib_base.helper.LoadingDialogHelper
import com.lorrotor.lib_base.toast
import kotlinx.android.synthetic.main.modify_password.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class ModifyPasswordActivity : BaseActivity() {

    override val getLayoutId: Int = R.layout.modify_password

    private val mViewModel by lazy {
        ViewModelProviders.of(this).get(UserViewModel::class.java)
    }

    override fun initView() {

    }

    override fun initData() {
    }

    override fun initListener() {
        btn.onClick {
            val oldPassword = edtOldPassword.text.toString()
            if (textIsEmpty(this, oldPassword)) {
                toast("请输入原始密码")
                return@onClick
            }
            // "password" is stored before the new-password checks run, so a click that fails later
            // leaves it in params, and the next valid click overwrites it.
            params["password"] = oldPassword

            val newPassword = edtNewPassword.text.toString()
            if (textIsEmpty(this, newPassword)) {
                toast("请输入新密码")
                return@onClick
            }
            val newPasswordAgain = edtNewPasswordAgain.text.toString()
            if (textIsEmpty(this, newPasswordAgain)) {
                toast("请确认密码")
                return@onClick
            }
            if (newPassword != newPasswordAgain) {
                toast("新密码与确认密码不一致")
                return@onClick
            }
            // confirm_pwd is filled from newPassword, which at this point equals newPasswordAgain.
            params["new_pwd"] = newPassword
            params["confirm_pwd"] = newPassword

            isLogin {
                // The dialog opened here is dismissed in the changePasswordResult observer, so it
                // stays up until that LiveData emits.
                LoadingDialogHelper.showLoadingDialog(mContext, "正在保存...")
                mViewModel.changePassword(params)
            }
        }
    }

    override fun dataCallback() {
        mViewModel.changePasswordResult.observe(this, Observer {
            logg("changePasswordResult: " + it.toString())
            LoadingDialogHelper.dissmissLoadingDialog()
            verifyLogin(this, it.code)

            // A successful change shows no message.
            if (!isSuccess(this, it.code)) {
                toast(it.msg)
            }
        })
    }

    /**
     * One map is reused for every click, so keys from earlier attempts stay until they are
     * overwritten.
     */
    private val params = HashMap<String, String>()

}
