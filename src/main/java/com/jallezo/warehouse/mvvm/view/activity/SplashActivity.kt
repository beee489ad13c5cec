/*
 * Launch screen that routes the user based on two stored values: whether the rules were accepted
 * and whether a token exists. If the rules flag is set, it waits one second, then opens login when
 * the token is empty and MainActivity otherwise. If the flag is not set, it shows a non-cancelable
 * rules dialog; accepting stores the flag and does the same routing after 1.5 seconds. Declining
 * opens a retry dialog, which either reopens the rules or finishes the screen. Every delayed
 * routing step goes through mHandler, which onDestroy clears.
 */
package com.jallezo.warehouse.mvvm.view.activity

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jallezo.warehouse.MainActivity
import com.jallezo.warehouse.R
import com.jallezo.warehouse.config.Config
import com.jallezo.warehouse.logg
import com.jallezo.warehouse.mvvm.login.view.LoginActivity
import com.jallezo.warehouse.textIsEmpty
import com.lorrotor.lib_base.utils.SP
import com.lorrotor.lib_network.common.NetConstant
import org.jetbrains.anko.startActivity

class SplashActivity : AppCompatActivity() {
    private var mContext: Context? = null
    var token: String? = null
    /**
     * Created while the activity is built on the main thread, so its delayed routing callbacks run
     * there.
     */
    var mHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        mContext = this
        val window = window
        //设置透明状态栏,这样才能让 ContentView 向上
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)


        // The token is read only once, here. Both routing paths use this copy, so a token saved
        // later is not seen.
        mContext?.run {
            token = SP.getInstance(this).getString(NetConstant.TOKEN)
        }

        logg(this, "token: ${token}")

        if(SP.getInstance(this).run { getBoolean(Config.SP_IS_AGREE_RULES) }){
            mHandler.postDelayed({
                if (textIsEmpty(this.token)) {
                    startActivity<LoginActivity>()
                } else {
                    startActivity<MainActivity>()
                }
                finish()
            }, 1000)
        }else{
            showRulesDialog()
        }
    }

    private fun showRulesDialog() {
        var dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_splash_rules)
        // Non-cancelable, so back presses and outside taps cannot skip the choice. Only the two
        // buttons close it.
        dialog.setCancelable(false)
        dialog.show()

        val tvUserAgreement = dialog.findViewById(R.id.tvUserAgreement) as TextView
        val tvPrivacyPolicy = dialog.findViewById(R.id.tvPrivacyPolicy) as TextView
        val btnNo = dialog.findViewById(R.id.btnNo) as TextView
        val btnYes = dialog.findViewById(R.id.btnYes) as TextView

        tvUserAgreement.setOnClickListener { TemplateWebActivity.acitonStart(this, "用户协议", "http://app.example/service_policy") }
        tvPrivacyPolicy.setOnClickListener { TemplateWebActivity.acitonStart(this, "隐私政策", "http://app.example/privacy_policy") }
        // Opens the retry dialog before closing this one. Retrying builds a new rules dialog from
        // scratch.
        btnNo.setOnClickListener {
            showRetryDialog()
            dialog.dismiss()
        }
        btnYes.setOnClickListener {
            // The flag is saved before routing, so later launches take the one-second path and
            // skip this dialog.
            SP.getInstance(this).putValue(Config.SP_IS_AGREE_RULES, true)

            mHandler.postDelayed({
                if (textIsEmpty(this.token)) {
                    startActivity<LoginActivity>()
                } else {
                    startActivity<MainActivity>()
                }
                finish()
            }, 1500)
            dialog.dismiss()
        }
    }

    private fun showRetryDialog() {
        var dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_splash_retry)
        dialog.setCancelable(false)
        dialog.show()

        val btnNo = dialog.findViewById(R.id.btnNo) as TextView
        val btnYes = dialog.findViewById(R.id.btnYes) as TextView

        // Refusing a second time finishes the splash without starting any other screen.
        btnNo.setOnClickListener {
            dialog.cancel()
            finish()
        }
        btnYes.setOnClickListener {
            showRulesDialog()
            dialog.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending callback and message, which cancels any delayed
        // routing if the splash is destroyed before it fires.
        mHandler.removeCallbacksAndMessages(null)
    }
}
