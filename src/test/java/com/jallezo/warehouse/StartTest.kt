package com.jallezo.warehouse

import android.content.Intent
import android.widget.TextView
import com.jallezo.warehouse.mvvm.login.view.LoginActivity
import com.jallezo.warehouse.mvvm.view.activity.SplashActivity
import com.lorrotor.lib_network.NetApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {

    /** The launcher with the manifest's Application: a first start shows the rules dialog. */
    @Test
    fun firstStartShowsRulesAndAgreeOpensLogin() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launcher.component!!.className)
        assertTrue(app is WarehouseApplication)
        assertNotNull(NetApp.context)

        val splash = launch<SplashActivity>(Intent(launcher))
        val rules = dialog()
        assertTrue(rules.isShowing)
        rules.view<TextView>(R.id.btnYes).performClick()
        idleFor(1600)
        assertTrue(splash.isFinishing)
        next<LoginActivity>(splash)

        // a later start skips the dialog
        val again = launch<SplashActivity>()
        idleFor(1100)
        assertEquals(LoginActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }
}
