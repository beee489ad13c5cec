/*
 * Handles changing a mobile number: the screen shows the current number from the incoming
 * UserInfo, requests a code for the new number and submits old number, new number and code to
 * UserViewModel. Click handlers in initListener call the view model inside isLogin. dataCallback
 * observes the two result LiveData to show toasts, start the resend countdown or close the loading
 * dialog. The countdown timer is cancelled in onDestroy.
 */
package com.jallezo.warehouse.mvvm.view.activity

import android.graphics.Color
import android.os.CountDownTimer
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jallezo.warehouse.R
import com.jallezo.warehouse.base.BaseActivity
import com.jallezo.warehouse.isLogin
import com.jallezo.warehouse.isSuccess
import com.jallezo.warehouse.logg
import com.jallezo.warehouse.mvvm.model.UserInfo
import com.jallezo.warehouse.mvvm.view_model.UserViewModel
import com.jallezo.warehouse.textIsEmpty
import com.jallezo.warehouse.verifyLogin
import com.lorrotor.lib_base.helper.LoadingDialogHelper
import com.lorrotor.lib_base.toast
import kotlinx.android.synthetic.main.activity_modify_mobile.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class ModifyMobileActivity : BaseActivity() {

    private var userInfo: UserInfo? = null
    override val getLayoutId: Int = R.layout.activity_modify_mobile

    override fun initData() {

    }

    val mViewModel by lazy {
        ViewModelProviders.of(this).get(UserViewModel::class.java)
    }

    /**
     * Reused by every save click, so keys are overwritten rather than cleared; it is sent only
     * once all three fields pass their checks.
     */
    val params = hashMapOf<String , String >()

    override fun initView() {

        intent?.let {
            // Callers must put a UserInfo under "data"; a missing extra makes this non-null cast
            // throw.
            userInfo = it.getSerializableExtra("data") as UserInfo
        }

        userInfo?.let {
            // The old-number field is prefilled from username.
            edtOldMobile.setText(it.username)

        }

    }

    override fun initListener() {
        tvGetCode.onClick {
            val mobile = edtNewMobile.text.toString()

            if(textIsEmpty(mobile)){
                toast("请输入新手机号码")
                return@onClick
            }

            isLogin {
                mViewModel.sendNewMobileCode(mobile)
            }


        }

        // Fields are checked in order (old, new, code); the first empty one shows a toast and
        // stops the click.
        btn.onClick {
            val oldMobile = edtOldMobile.text.toString()
            if(textIsEmpty(oldMobile)){
                toast("原手机号码不能为空")
                return@onClick
            }
            params["old_mobile"] = oldMobile

            val newMobile = edtNewMobile.text.toString()
            if(textIsEmpty(newMobile)){
                toast("新手机号码不能为空")
                return@onClick
            }
            params["mobile"] = newMobile


            val code = edtCode.text.toString()
            if(textIsEmpty(code)){
                toast("验证码不能为空")
                return@onClick
            }
            params["code"] = code

            isLogin {
                LoadingDialogHelper.showLoadingDialog(mContext,"正在保存...")
                mViewModel.changeAccount(params)
            }

        }
    }

    override fun dataCallback() {
        mViewModel.sendNewMobileCodeResult.observe(this, Observer {
            logg("sendNewMobileCodeResult: ${it.toString()}")
            verifyLogin(it.code)
            // Only a successful send starts the timer, which blocks new requests for 60 s; after a
            // failure the button stays usable for a retry.
            if(isSuccess(it.code)){
                countDownTimer.start()
                toast("验证码发送成功,请注意查收!")
            } else {
                toast("验证码发送失败,请重试!")
            }
        })

        mViewModel.changeAccountResult.observe(this, Observer {
            logg("changeAccountResult: ${it.toString()}")
            // Dismissed before the result code is checked, so the dialog closes on both success
            // and failure.
            LoadingDialogHelper.dissmissLoadingDialog()
            verifyLogin(it.code)
            // Only a failure shows a message here, using the server's msg.
            if(!isSuccess(it.code)){
                toast(it.msg)
            }
        })
    }

    // 60 s resend countdown for the verification code button
    private val countDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so 59,400 ms left shows as 59.
            val residue = millisUntilFinished / 1000
            tvGetCode.isClickable = false
            tvGetCode.setTextColor(Color.parseColor("#9e9e9e"))
            tvGetCode.text = "${residue}秒后重发"
        }

        override fun onFinish() {
            tvGetCode.isClickable = true
            tvGetCode.setTextColor(Color.parseColor("#4657FF"))
            tvGetCode.text = "获取验证码"
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks from updating tvGetCode after the screen is gone.
        countDownTimer.cancel()
    }
}
