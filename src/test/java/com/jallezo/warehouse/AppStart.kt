/*
 * Starts the app the way the launcher would: the manifest's launch activity, built and resumed
 * under Robolectric at a 360 by 640 mdpi size. It prints the visible texts of the first screen and
 * of any dialog showing over it. It draws both into one bitmap and writes it as a PNG. Without the
 * warehouse.base_url setting, it first starts the suite's shared server.
 */
package com.jallezo.warehouse

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorrotor.lib_network.common.NetConstant
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The README's start of the app as a phone would start it: the manifest's Application and launcher activity,
 * against the server at warehouse.base_url (the suite's in-process one when the setting is absent). Prints what
 * the first screen shows and writes it to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class AppStart {

    @Test
    fun start() {
        // Reading AppTest.server starts the lazy server and sets warehouse.base_url, before the
        // app is created below.
        if (System.getProperty("warehouse.base_url") == null) AppTest.server
        println("Server: ${NetConstant.BASE_URL}")
        val app = RuntimeEnvironment.getApplication()
        // The launcher intent comes from the manifest, so this follows whatever activity the
        // manifest marks as launcher.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launcher.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, launcher).setup().get()
        // Work posted during setup, such as first replies and dialogs, runs before the screen is
        // read.
        shadowOf(Looper.getMainLooper()).idle()

        val decor = activity.window.decorView
        println("Screen ${activity.javaClass.simpleName}: " + texts(decor).joinToString(" | "))
        val screen = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(screen)
        decor.draw(canvas)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.let { window ->
            println("Dialog: " + texts(window.decorView).joinToString(" | "))
            // The dialog's dim is painted as black at dimAmount times 255; for example 0.5 gives
            // alpha 127.
            canvas.drawColor(Color.argb((window.attributes.dimAmount * 255).toInt(), 0, 0, 0))
            // Centres the dialog on the screen; for example, a 300-pixel-wide dialog on the
            // 360-pixel screen is shifted by 30.
            canvas.translate((screen.width - window.decorView.width) / 2f, (screen.height - window.decorView.height) / 2f)
            window.decorView.draw(canvas)
        }
        val png = File("target/screenshots/start.png")
        png.parentFile.mkdirs()
        png.outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }

    /**
     * Walks the view tree depth first. Views not shown and their whole subtrees give nothing, and
     * blank texts are left out.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView && v.text.isNotBlank() -> listOf(v.text.toString())
        else -> emptyList()
    }
}
