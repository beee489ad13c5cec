/*
 * Settings screen that shows the account-editing entries matching the current identity() value,
 * passes the UserInfo from the launching intent to the edit screens, and logs the user out. The
 * user-info and mobile click handlers read userInfo, which initView fills from the "data" extra.
 * When that extra is missing, both handlers do nothing.
 */
package com.jallezo.warehouse.mvvm.view.activity

import android.view.View
import com.jallezo.warehouse.MainActivity
import com.jallezo.warehouse.R
import com.jallezo.warehouse.base.BaseActivity
import com.jallezo.warehouse.cleanToken
import com.jallezo.warehouse.identity
import com.jallezo.warehouse.logg
import com.jallezo.warehouse.mvvm.login.view.LoginActivity
import com.jallezo.warehouse.mvvm.model.UserInfo
import com.lorrotor.lib_base.utils.AppManager
import kotlinx.android.synthetic.main.activity_setting.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

/**
 *
 * @explain 设置页
 */
class SettingActivity : BaseActivity() {
    /**
     * Set in initView from the "data" extra and left null when the extra is absent. While it is
     * null, the user-info and mobile entries ignore clicks.
     */
    var userInfo: UserInfo? = null

    override val getLayoutId = R.layout.activity_setting

    override fun initData() {

    }

    override fun initView() {
        if (intent != null) {
            userInfo = intent.getSerializableExtra("data") as UserInfo?
        }

        logg(this, "identity: ${this.identity()}")

        //按身份显示可修改的项
        when (this.identity()) {
            0 -> {
                tvModifyPassword.visibility = View.VISIBLE
            }
            1 -> {
                tvModifyMobile.visibility = View.VISIBLE
            }
            else -> {
                tvModifyUserInfo.visibility = View.GONE
            }
        }
    }

    override fun dataCallback() {
    }

    override fun initListener() {
        //修改用户信息
        tvModifyUserInfo.onClick {
            userInfo?.run {
                startActivity<ModifyUserInfoActivity>(Pair("data", this))
            }
        }

        //修改手机号
        tvModifyMobile.onClick {
            userInfo?.run {
                startActivity<ModifyMobileActivity>(Pair("data", this))
            }
        }

        //修改密码
        tvModifyPassword.onClick {
            startActivity<ModifyPasswordActivity>()
        }

        // Opens the login screen, clears the stored token and finishes this screen. It then
        // finishes MainActivity if AppManager still holds one, so backing out of login cannot
        // return to the signed-in screens.
        btnLoginOut.onClick {
            startActivity<LoginActivity>()
            cleanToken()
            finish()
            AppManager.getActivity(MainActivity::class.java)?.finish()
        }

    }
}
