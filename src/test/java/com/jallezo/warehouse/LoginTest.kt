/*
 * Tests the login screen's two tabs, code login and password login, against the shared server.
 * They check the session values each login stores and the screens that follow. They also cover
 * log-out from settings, the handling of an expired token, the privacy link and the form's
 * refusals. Screens are driven by tapping views and idling the main looper. started only peeks at
 * the next intent, so next can still pop and launch it afterwards.
 */
package com.jallezo.warehouse

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jallezo.warehouse.mvvm.login.view.CodeLoginFragment
import com.jallezo.warehouse.mvvm.login.view.LoginActivity
import com.jallezo.warehouse.mvvm.login.view.PassLoginFragment
import com.jallezo.warehouse.mvvm.view.activity.ModifyPasswordActivity
import com.jallezo.warehouse.mvvm.view.activity.SettingActivity
import com.jallezo.warehouse.mvvm.view.activity.TemplateWebActivity
import com.jallezo.warehouse.mvvm.view.fragment.AccountFragment
import com.jallezo.warehouse.mvvm.view.fragment.HomeFragment
import com.lorrotor.lib_base.utils.AppManager
import com.lorrotor.lib_base.utils.SP
import com.lorrotor.lib_network.common.NetConstant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.server.WarehouseServer

class LoginTest : AppTest() {

    private val sp get() = SP.getInstance(app)

    /**
     * single() fails unless exactly one fragment of that class is attached, so it also checks that
     * the tab was added once.
     */
    private inline fun <reified F : Fragment> LoginActivity.tab(): View =
        supportFragmentManager.fragments.filterIsInstance<F>().single().requireView()

    private fun <V : View> View.v(id: Int): V = findViewById(id)

    /**
     * idleFor(0) runs the work the click posted without advancing the clock.
     */
    private fun View.tap() = performClick().also { idleFor(0) }

    /** The activity [from] started, once the server's reply has come back. */
    private fun started(from: Activity) = idleUntil("an activity started") { shadowOf(from).peekNextStartedActivity() != null }
        .let { shadowOf(from).peekNextStartedActivity() }

    @Test
    fun codeLoginStoresSessionAndOpensMain() {
        val login = launch<LoginActivity>()
        val code = login.tab<CodeLoginFragment>()
        code.v<TextView>(R.id.edtPhone).type(WarehouseServer.SEED_MOBILE)
        code.v<TextView>(R.id.tvGetCode).tap()
        idleUntil("code sent") { toast() == "验证码发送成功,请注意查收!" }
        // After a successful send, the code button shows a countdown instead of its label.
        assertTrue(code.v<TextView>(R.id.tvGetCode).text.endsWith("秒后重发"))

        // The agreement box must be ticked, or the login is refused before any request.
        code.v<CheckBox>(R.id.cbAgreement).isChecked = true
        code.v<TextView>(R.id.edtPass).type("x")
        code.v<TextView>(R.id.btnLogin).tap()
        // A wrong code is refused by the server, and the activity stays open.
        idleUntil("wrong code refused") { toast() == "验证码错误" }

        code.v<TextView>(R.id.edtPass).type(server.lastSmsCode(WarehouseServer.SEED_MOBILE))
        code.v<TextView>(R.id.btnLogin).tap()
        val main = started(login)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // A code login reports a non-default password, so no prompt should follow on MainActivity.
        assertEquals(0, main.getIntExtra("is_default_pwd", -1))
        assertTrue(login.isFinishing)
        assertFalse(sp.getString(NetConstant.TOKEN).isNullOrEmpty())
        // The seeded main account logs in with identity 1 and id 1.
        assertEquals(1, sp.getInt(NetConstant.IDENTITY))
        assertEquals(1, sp.getInt("id"))
    }

    /** A sub-account on its default password: MainActivity's undismissable prompt leads to ModifyPasswordActivity. */
    @Test
    fun passwordLoginWithDefaultPasswordPrompt() {
        val user = unique("user")
        newSubAccount(loginMain(), user)
        // The token stored by loginMain is removed so the session is written only by the form
        // below.
        sp.remove(NetConstant.TOKEN)

        val login = launch<LoginActivity>()
        val pass = login.tab<PassLoginFragment>()
        pass.v<TextView>(R.id.edtUser).type(user)
        pass.v<TextView>(R.id.edtPass).type(WarehouseServer.DEFAULT_PASSWORD)
        pass.v<TextView>(R.id.btnLogin).tap()
        started(login)
        assertTrue(login.isFinishing)
        // Sub-accounts log in with identity 0.
        assertEquals(0, sp.getInt(NetConstant.IDENTITY))
        assertEquals(server.account(user)["id"], sp.getInt("id"))

        // The intent peeked by started is popped here and launched as MainActivity.
        val main = next<MainActivity>(login)
        val prompt = dialog() as AlertDialog
        assertTrue(prompt.isShowing)
        assertFalse(shadowOf(prompt).isCancelable)
        assertEquals("当前密码为初始密码,为了账户安全请修改密码！", shadowOf(prompt).message)
        // The prompt offers only the path to the password form, since it cannot be dismissed.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).tap()
        assertEquals(ModifyPasswordActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /** Log-out from the account tab's settings; the account tab is added beside the home tab, which is hidden. */
    @Test
    fun logOutOpensLoginAndClearsToken() {
        // Clears activities still tracked by AppManager from earlier tests in this process.
        AppManager.appManager.finishAllActivity()
        loginMain()
        val main = launch<MainActivity>()
        main.findViewById<View>(R.id.rbAccount).performClick()
        // The fragment transaction for the account tab runs on the looper.
        idleFor(0)
        val tabs = main.supportFragmentManager.fragments
        assertEquals(listOf(HomeFragment::class.java, AccountFragment::class.java), tabs.map { it.javaClass })
        assertTrue(tabs[0].isHidden && !tabs[1].isHidden)

        tabs[1].requireView().findViewById<View>(R.id.settingLayout).tap()
        val settings = next<SettingActivity>(main)
        settings.findViewById<View>(R.id.btnLoginOut).tap()
        assertEquals(LoginActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        // Log-out removes the token rather than blanking it.
        assertNull(sp.getString(NetConstant.TOKEN))
        assertTrue(settings.isFinishing && main.isFinishing)
    }

    /** A stale token: both first requests of the main screen are answered 401, and each opens login on a cleared task. */
    @Test
    fun expiredLoginOpensLogin() {
        sp.putValue(NetConstant.TOKEN, "stale")
        val main = launch<MainActivity>()
        val started = mutableListOf<Intent>()
        idleUntil("two login pages asked for") {
            // Each pass pops every intent started so far, stopping at the first null, and keeps
            // them across passes until two have arrived.
            started += generateSequence { shadowOf(main).nextStartedActivity }
            started.size == 2
        }
        val cleared = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        started.forEach {
            assertEquals(LoginActivity::class.java.name, it.component!!.className)
            // Both flags must be set; masking ignores any other flags the intent carries.
            assertEquals(cleared, it.flags and cleared)
        }
        assertNull(sp.getString(NetConstant.TOKEN))
    }

    @Test
    fun agreementLinkOpensPage() {
        val login = launch<LoginActivity>()
        login.tab<CodeLoginFragment>().v<View>(R.id.tvPrivacy).tap()
        val page = next<TemplateWebActivity>(login)
        assertEquals("隐私政策", page.findViewById<TextView>(R.id.tvHeaderBarTitle).text.toString())
        assertEquals("http://active.vendor.example/privacy_policy",
            shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    /** Each refusal of the login form shows its toast; the agreement box is shared by both tabs. */
    @Test
    fun loginFormRefusals() {
        val login = launch<LoginActivity>()
        val code = login.tab<CodeLoginFragment>()
        val box = code.v<CheckBox>(R.id.cbAgreement)
        code.v<TextView>(R.id.edtPhone).type(WarehouseServer.SEED_MOBILE)
        code.v<TextView>(R.id.edtPass).type("123456")
        box.isChecked = false
        code.v<View>(R.id.btnLogin).tap()
        // The agreement check comes before the mobile and code checks.
        assertEquals("请阅读并勾选用户协议和隐私政策!", toast())

        box.isChecked = true
        // Seven digits fail the 11-digit length check.
        code.v<TextView>(R.id.edtPhone).type("1380000")
        code.v<View>(R.id.btnLogin).tap()
        assertEquals("请输入11位手机号码!", toast())

        code.v<TextView>(R.id.edtPhone).type(WarehouseServer.SEED_MOBILE)
        // A code of one space counts as empty.
        code.v<TextView>(R.id.edtPass).type(" ")
        code.v<View>(R.id.btnLogin).tap()
        assertEquals("请输入验证码!", toast())

        val pass = launch<LoginActivity>().tab<PassLoginFragment>()
        // The box was ticked on the earlier activity's code tab, and a new LoginActivity's
        // password tab starts ticked too.
        assertTrue(pass.v<CheckBox>(R.id.cbAgreement).isChecked)
        pass.v<TextView>(R.id.edtUser).type(unique("user"))
        // A username alone is refused locally for the missing password.
        pass.v<View>(R.id.btnLogin).tap()
        assertEquals("请输入密码!", toast())
        pass.v<TextView>(R.id.edtPass).type("wrong")
        pass.v<View>(R.id.btnLogin).tap()
        // The server's refusal arrives asynchronously, so the toast is polled.
        idleUntil("server refusal") { toast() == "账号或密码错误" }
    }
}
