/*
 * Runs the password-login screen. The agreement checkbox starts from a stored flag and writes that
 * flag back on every toggle. The login button sends the trimmed account and password to the view
 * model's passLogin only when both are non-empty. dataCallback observes passLoginResult. On
 * success it stores the token, identity and id, opens MainActivity and finishes the host activity.
 */
package com.jallezo.warehouse.mvvm.login.view

import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jallezo.warehouse.MainActivity
import com.jallezo.warehouse.R
import com.jallezo.warehouse.base.BaseFragment
import com.jallezo.warehouse.config.Config
import com.jallezo.warehouse.mvvm.login.viewmodel.LoginViewModel
import com.jallezo.warehouse.mvvm.view.activity.TemplateWebActivity
import com.lorrotor.lib_base.logg
import com.lorrotor.lib_base.textIsEmpty
import com.lorrotor.lib_base.toast
import com.lorrotor.lib_base.utils.SP
import com.lorrotor.lib_network.common.NetConstant
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk27.coroutines.onClick

class PassLoginFragment : BaseFragment() {
    override fun initData() {

    }


    override fun initView() {
        // 初始化勾选状态
        val checkBox: CheckBox = view!!.findViewById(R.id.cbAgreement)
        // The box only mirrors the stored flag here. Restoring it does not gate login, because the
        // login button never reads it.
        if (SP.getInstance(mContext!!).getBoolean(Config.IsCheckedAgreementAndPrivacy)) {
            checkBox.isChecked = true
        } else {
            checkBox.isChecked = false
        }
    }

    override fun initListener() {
        val btnLogin: Button = view!!.findViewById(R.id.btnLogin)
        btnLogin.onClick {
            // Both fields are trimmed first, so input made only of spaces counts as empty and
            // stops before any request is sent.
            val user: String = view!!.findViewById<EditText>(R.id.edtUser).text.toString().trim()
            val pass: String = view!!.findViewById<EditText>(R.id.edtPass).text.toString().trim()
            if (textIsEmpty(user)) {
                toast("请输入账号!")
                return@onClick
            }
            if (textIsEmpty(pass)) {
                toast("请输入密码!")
                return@onClick
            }
            mViewModel.passLogin(user, pass)
        }
        val tvAgreement: TextView = view!!.findViewById(R.id.tvAgreement)
        tvAgreement.onClick {
            // 用户协议
            TemplateWebActivity.acitonStart(activity!!, "用户协议", "http://active.app.example/service_policy")
        }
        val tvPrivacy: TextView = view!!.findViewById(R.id.tvPrivacy)
        tvPrivacy.onClick {
            // 隐私政策
            TemplateWebActivity.acitonStart(activity!!, "隐私政策", "http://active.app.example/privacy_policy")
        }
        val checkBox: CheckBox = view!!.findViewById(R.id.cbAgreement)
        // Each change is persisted at once, so the next initView restores whatever the user last
        // chose.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                SP.getInstance(mContext!!).putValue(Config.IsCheckedAgreementAndPrivacy, true)
            } else {
                SP.getInstance(mContext!!).putValue(Config.IsCheckedAgreementAndPrivacy, false)
            }
        }
    }

    override fun dataCallback() {
        mViewModel.passLoginResult.observe(this, Observer {
            logg("passLoginResult：${it.toString()}")
            // A non-zero code counts as failure. The server's msg is shown and the user stays on
            // this screen.
            if (it.code != 0) {
                toast(it.msg)
            } else {
                // When data is null nothing is stored, but MainActivity still starts, with a null
                // is_default_pwd extra.
                it.data?.let { loginData ->
                    SP.getInstance(mContext!!).putValue(NetConstant.TOKEN, loginData.token)
                    SP.getInstance(mContext!!).putValue(NetConstant.IDENTITY, loginData.identity)
                    SP.getInstance(mContext!!).putValue("id", loginData.id)
                }
                AnkoInternals.internalStartActivity(
                    requireActivity(), MainActivity::class.java,
                    arrayOf("is_default_pwd" to it.data?.is_default_pwd)
                )
                // Finishing the host activity removes the login screen from the back stack once
                // MainActivity is open.
                activity?.finish()
            }
        })
    }

    /**
     * Created lazily and scoped to this fragment, so the click handler and the observer share one
     * LoginViewModel instance.
     */
    private val mViewModel: LoginViewModel by lazy{
        ViewModelProviders.of(this@PassLoginFragment)[LoginViewModel::class.java]
    }

    override val getLayoutId = R.layout.fragment_pass_login
    companion object {
        @JvmStatic
        fun newInstance() = PassLoginFragment()
    }
}
