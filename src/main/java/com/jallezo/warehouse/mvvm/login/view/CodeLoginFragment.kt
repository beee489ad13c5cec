/*
 * Runs the phone-number and verification-code login page. The button handlers check the input and
 * call LoginViewModel, and dataCallback observes its getCodeResult and codeLoginResult. When a
 * code is sent, countDownTimer starts and blocks new code requests for 60 seconds. A successful
 * login saves token, identity and id in SP, opens MainActivity and finishes the host activity. The
 * agreement checkbox is saved in SP under Config.IsCheckedAgreementAndPrivacy and restored in
 * initView, and login is refused while it is unchecked.
 */
package com.jallezo.warehouse.mvvm.login.view

import android.graphics.Color
import android.os.CountDownTimer
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jallezo.warehouse.MainActivity
import com.jallezo.warehouse.R
import com.jallezo.warehouse.base.BaseFragment
import com.jallezo.warehouse.config.Config
import com.jallezo.warehouse.mvvm.login.model.LoginData
import com.jallezo.warehouse.mvvm.login.viewmodel.LoginViewModel
import com.jallezo.warehouse.mvvm.view.activity.TemplateWebActivity
import com.lorrotor.lib_base.textIsEmpty
import com.lorrotor.lib_base.toast
import com.lorrotor.lib_base.utils.SP
import com.lorrotor.lib_network.common.NetConstant
import com.lorrotor.lib_network.data.ApiResponse
import kotlinx.android.synthetic.main.fragment_code_login.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity

class CodeLoginFragment : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): CodeLoginFragment {
            return CodeLoginFragment()
        }
    }

    /**
     * Created on first access and scoped to this fragment through ViewModelProviders.of(this).
     */
    private val loginViewModel by lazy {
        ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }

    override val getLayoutId = R.layout.fragment_code_login

    override fun initView() {
        if (SP.getInstance(mContext!!).getBoolean(Config.IsCheckedAgreementAndPrivacy)) {
            cbAgreement.isChecked = true
        } else {
            cbAgreement.isChecked = false
        }

    }

    override fun initData() {
    }

    override fun initListener() {
        /**
         * 登录
         */
        btnLogin.onClick {
            // Trimming happens before the length check, so a number typed with spaces around it
            // still passes. The check counts characters, not digits, so any 11 characters are
            // accepted.
            val phone = edtPhone.text.trim().toString()
            // The text in edtPass is the verification code, and it is passed to codeLogin as the
            // second argument.
            val pass = edtPass.text.trim().toString()
            if (cbAgreement.isChecked) {
                if (textIsEmpty(phone) || phone.length != 11) {
                    toast("请输入11位手机号码!")
                } else if (textIsEmpty(edtPass.text.trim())) {
                    toast("请输入验证码!")
                } else {
                    loginViewModel.codeLogin(phone, pass)
                }
            } else {
                toast("请阅读并勾选用户协议和隐私政策!")
            }

        }

        /**
         * 获取验证码
         */
        tvGetCode.onClick {
            val phone = edtPhone.text.trim().toString()
            if (textIsEmpty(phone) || phone.length != 11) {
                toast("请输入11位手机号码!")
            } else {
                loginViewModel.getCode(phone)
            }
        }

        tvAgreement.onClick {
            TemplateWebActivity.acitonStart(activity!!, "用户协议", "http://active.vendor.example/service_policy")
        }

        tvPrivacy.onClick {
            TemplateWebActivity.acitonStart(activity!!, "隐私政策", "http://active.vendor.example/privacy_policy")
        }

        // Each toggle is written to SP at once, so the choice is still there the next time
        // initView runs.
        cbAgreement.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                SP.getInstance(mContext!!).putValue(Config.IsCheckedAgreementAndPrivacy, true)
            } else {
                SP.getInstance(mContext!!).putValue(Config.IsCheckedAgreementAndPrivacy, false)
            }
        }
    }

    override fun dataCallback() {
        loginViewModel.getCodeResult.observe(this, Observer<ApiResponse<Any>> {
            // Code 0 is the only success value. Any other code shows a fixed message and leaves
            // tvGetCode clickable.
            if (it.code != 0) {
                toast("验证码发送失败,请重试!")
            } else {
                // Calling start() again on the same timer restarts the countdown from 60 seconds.
                countDownTimer.start()
                toast("验证码发送成功,请注意查收!")
            }
        })

        loginViewModel.codeLoginResult.observe(
            this,
            Observer<ApiResponse<LoginData>> {
                if (it.code != 0) {
                    // On failure the server's msg is shown as it is, and the user stays on this
                    // page.
                    toast(it.msg)
                } else {
                    // If a success response has null data, nothing is saved, but MainActivity
                    // still opens and gets a null is_default_pwd extra.
                    if (it.data != null) {
                        SP.getInstance(mContext!!).putValue(NetConstant.TOKEN, it.data!!.token)
                        SP.getInstance(mContext!!).putValue(NetConstant.IDENTITY, it.data!!.identity)
                        SP.getInstance(mContext!!).putValue("id", it.data!!.id)
                    }
                    startActivity<MainActivity>("is_default_pwd" to it.data?.is_default_pwd)
                    activity?.finish()
                }
            }
        )
    }

    /**
     * Counts 60000 ms in 1000 ms ticks. For example, millisUntilFinished 59400 becomes 59 by
     * integer division, so the text reads 59 seconds.
     */
    private val countDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onFinish() {
            // Makes the text clickable again and restores the original label and color after the
            // last tick.
            tvGetCode.isClickable = true
            tvGetCode.setTextColor(Color.parseColor("#4657FF"))
            tvGetCode.text = "获取验证码"
        }

        override fun onTick(millisUntilFinished: Long) {
            val time = millisUntilFinished / 1000
            tvGetCode.isClickable = false
            tvGetCode.setTextColor(Color.parseColor("#9e9e9e"))
            tvGetCode.text = "${time}秒后重发"
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling stops ticks that would otherwise write to tvGetCode after the fragment's view
        // is gone.
        countDownTimer.cancel()
    }
}
