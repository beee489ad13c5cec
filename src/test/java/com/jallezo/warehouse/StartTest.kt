/*
 * Drives the app's launch through the splash screen. The manifest's launcher must resolve to
 * SplashActivity, and the app must already be a WarehouseApplication with the network context set.
 * On a first start the rules dialog appears, and its answers decide the outcome: agreeing leads to
 * LoginActivity, while declining twice finishes the splash with nothing started. The decline path
 * runs through a retry dialog, which lacks the user-agreement link that the rules dialog has.
 */
package com.jallezo.warehouse

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.jallezo.warehouse.mvvm.login.view.LoginActivity
import com.jallezo.warehouse.mvvm.view.activity.SplashActivity
import com.lorrotor.lib_network.NetApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {

    /** The launcher with the manifest's Application: a first start shows the rules dialog. */
    @Test
    fun firstStartShowsRulesAndAgreeOpensLogin() {
        // The launcher is read from the manifest rather than named directly, so the next assertion
        // fails if the launcher entry changes.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launcher.component!!.className)
        assertTrue(app is WarehouseApplication)
        assertNotNull(NetApp.context)

        val splash = launch<SplashActivity>(Intent(launcher))
        val rules = dialog()
        assertTrue(rules.isShowing)
        rules.view<TextView>(R.id.btnYes).performClick()
        // The idle must cover the splash's delayed hand-off, since the following assertions expect
        // it to be finishing and to have started login.
        idleFor(1600)
        assertTrue(splash.isFinishing)
        next<LoginActivity>(splash)

        // a later start skips the dialog
        val again = launch<SplashActivity>()
        idleFor(1100)
        // No dialog is clicked on this fresh splash, so the agreement from the first run must have
        // been kept for login to open.
        assertEquals(LoginActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    /** Declining shows the retry dialog; retry shows the rules again, and declining there closes the app. */
    @Test
    fun declineThenRetry() {
        val splash = launch<SplashActivity>()
        dialog().view<TextView>(R.id.btnNo).performClick()
        val retry = dialog()
        assertTrue(retry.isShowing)
        assertNotNull(retry.findViewById<View>(R.id.btnYes))
        assertNull(retry.findViewById<View>(R.id.tvUserAgreement))
        retry.view<TextView>(R.id.btnYes).performClick()
        val rules = dialog()
        assertTrue(rules.isShowing && !retry.isShowing)
        assertNotNull(rules.findViewById<View>(R.id.tvUserAgreement))

        rules.view<TextView>(R.id.btnNo).performClick()
        dialog().view<TextView>(R.id.btnNo).performClick()
        idleFor(1600)
        assertTrue(splash.isFinishing)
        // Finishing with no started activity is what tells closing the app apart from moving on to
        // login.
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
