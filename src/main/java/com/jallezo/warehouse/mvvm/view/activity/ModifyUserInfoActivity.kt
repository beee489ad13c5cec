/*
 * Edits the user's nickname and, depending on the value of identity, either the mobile number or
 * the company name. initView fills the fields from a UserInfo intent extra. initData asks
 * UserViewModel for fresh info, and the userInfoResult observer overwrites the fields when that
 * request succeeds. A click validates the fields, fills the shared params map and calls
 * modifyUserInfo. Its result observer shows a toast and closes the loading dialog opened for the
 * request.
 */
package com.jallezo.warehouse.mvvm.view.activity

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jallezo.warehouse.R
import com.jallezo.warehouse.base.BaseActivity
import com.jallezo.warehouse.identity
import com.jallezo.warehouse.isLogin
import com.jallezo.warehouse.isSuccess
import com.jallezo.warehouse.logg
import com.jallezo.warehouse.textIsEmpty
import com.jallezo.warehouse.verifyLogin
import com.jallezo.warehouse.mvvm.model.UserInfo
import com.jallezo.warehouse.mvvm.view_model.UserViewModel
import com.lorrotor.lib_base.helper.LoadingDialogHelper
import com.lorrotor.lib_base.toast
import kotlinx.android.synthetic.main.activity_modify_user_info.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class ModifyUserInfoActivity : BaseActivity() {
    override val getLayoutId: Int = R.layout.activity_modify_user_info

    private val mViewModel by lazy {
        ViewModelProviders.of(this).get(UserViewModel::class.java)
    }

    override fun initView() {
        intent?.run {
            // The "data" extra gives the initial field values shown before the server reply
            // arrives.
            userInfo = getSerializableExtra("data") as UserInfo
        }

        // Identity 0 shows the mobile row and 1 shows the company row. Any other value hides the
        // nickname row and changes neither of the other two.
        when (identity(this)) {
            0 -> {
                mobileLayout.visibility = View.VISIBLE
            }
            1 -> {
                companyLayout.visibility = View.VISIBLE
            }
            else -> {
                nickLayout.visibility = View.GONE
            }

        }
        // All three fields are filled whatever the identity, including rows that are not shown.
        userInfo?.let {
            edtNickName.setText(it.nickname)
            edtCompanyName.setText(it.companyname)
            edtMobile.setText(it.mobile)
        }
    }

    override fun initData() {
        isLogin(){
            mViewModel.getUserInfo()
        }
    }

    override fun initListener() {
        btn.onClick {
            val nickName = edtNickName.text.toString()
            if (textIsEmpty(this, nickName)) {
                toast("请输入昵称")
                return@onClick
            }
            params["nickname"] = nickName

            // Only identities 1 and 0 add a second field, so any other value sends the nickname
            // alone. Because params is reused, keys stored by earlier clicks stay in the map.
            when (identity(this@ModifyUserInfoActivity)) {
                1 -> {
                    val companyName = edtCompanyName.text.toString()
                    if (textIsEmpty(this, companyName)) {
                        toast("请输入公司名称")
                        return@onClick
                    }
                    params["company_name"] = companyName
                }
                0 -> {
                    val mobile = edtMobile.text.toString()
                    if (textIsEmpty(this, mobile)) {
                        toast("请输入手机号")
                        return@onClick
                    }
                    params["mobile"] = mobile
                }

            }

            isLogin(){
                LoadingDialogHelper.showLoadingDialog(mContext, "正在保存...")
                mViewModel.modifyUserInfo(params)
            }
        }
    }

    override fun dataCallback() {
        mViewModel.userInfoResult.observe(this, Observer {
            logg("userInfoResult: " + it.toString())
            verifyLogin(this, it.code)

            if (isSuccess(this, it.code)) {
                // The reply's nickname, companyname and mobile replace the values taken from the
                // intent.
                it.data?.run {
                    edtNickName.setText(it.data!!.nickname)
                    edtCompanyName.setText(it.data!!.companyname)
                    edtMobile.setText(it.data!!.mobile)
                }
            } else {
                toast(it.msg)
            }
        })

        mViewModel.modifyUserInfoResult.observe(this, Observer {
            logg("modifyUserInfoResult: " + it.toString())
            verifyLogin(this, it.code)

            if (isSuccess(this, it.code)) {
                toast("信息更新成功")
            } else {
                toast(it.msg)
            }

            // The dialog is dismissed on success and on failure alike, after the toast.
            LoadingDialogHelper.dissmissLoadingDialog()
        })
    }

    private val params = HashMap<String, String>()

    /**
     * userInfo is read only in initView, to pre-fill the fields.
     */
    private var userInfo: UserInfo? = null

}
