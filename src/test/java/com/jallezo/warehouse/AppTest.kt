package com.jallezo.warehouse

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jallezo.warehouse.mvvm.model.MaterialFirstTypeData
import com.lorrotor.lib_base.utils.SP
import com.lorrotor.lib_network.common.NetConstant
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.WarehouseServer
import java.time.Duration

/**
 * Shared base of the screen tests: one stand-in server per run (the app reaches it through the
 * warehouse.base_url setting), logins, and waiting on the paused main looper until a screen changes.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val server: WarehouseServer by lazy {
            WarehouseServer.start(0).also { System.setProperty("warehouse.base_url", it.baseUrl()) }
        }
        private val http = OkHttpClient()
    }

    @Before
    fun startServer() {
        server
    }

    val app get() = RuntimeEnvironment.getApplication()

    /** Runs the main looper until [cond] holds: replies arrive on OkHttp's threads. */
    fun idleUntil(what: String = "condition", timeoutMs: Long = 10_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A POST straight to the server, for a test's own setup and checks. */
    fun post(path: String, token: String?, vararg fields: Pair<String, Any>): JsonObject {
        val form = FormBody.Builder()
        fields.forEach { form.add(it.first, it.second.toString()) }
        token?.let { form.add("token", it) }
        val body = http.newCall(Request.Builder().url(server.baseUrl() + path).post(form.build()).build())
            .execute().body()!!.string()
        return JsonParser.parseString(body).asJsonObject
    }

    fun data(reply: JsonObject): JsonObject {
        check(reply["code"].asInt == 0) { reply["msg"].asString }
        return reply["data"].asJsonObject
    }

    /** Logs in as the seeded main account and stores the session as the login screen does. */
    fun loginMain(): String {
        post("send_code", null, "mobile" to WarehouseServer.SEED_MOBILE)
        return store(data(post("login", null, "mobile" to WarehouseServer.SEED_MOBILE,
            "code" to server.lastSmsCode(WarehouseServer.SEED_MOBILE), "login_type" to "admin", "devices" to 2)))
    }

    fun loginUser(username: String, password: String = WarehouseServer.DEFAULT_PASSWORD): String =
        store(data(post("login", null, "username" to username, "password" to password,
            "login_type" to "user", "devices" to 2)))

    private fun store(login: JsonObject): String {
        val token = login["token"].asString
        SP.getInstance(app).putValue(NetConstant.TOKEN, token)
        SP.getInstance(app).putValue(NetConstant.IDENTITY, login["identity"].asInt)
        SP.getInstance(app).putValue("id", login["id"].asInt)
        return token
    }

    /** A sub-account of the main account, with the default password. */
    fun newSubAccount(mainToken: String, username: String) {
        data(post("add_secondary", mainToken, "username" to username, "nickname" to "昵称$username", "is_active" to 1))
    }

    inline fun <reified T : Activity> launch(intent: Intent? = null): T {
        val i = intent ?: Intent(app, T::class.java)
        i.setClass(app, T::class.java)
        return Robolectric.buildActivity(T::class.java, i).setup().get()
    }

    /** The activity that [from] started last, brought up as the system would. */
    inline fun <reified T : Activity> next(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity
        check(intent?.component?.className == T::class.java.name) { "started ${intent?.component}" }
        return launch(intent)
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun <V : View> Dialog.view(id: Int): V = findViewById(id)

    fun TextView.type(s: String) = setText(s)

    fun unique(prefix: String) = prefix + System.nanoTime().toString().takeLast(6)

    /** Opens the class dialog with [opener], taps the first class [first], then does [more] in the dialog and confirms. */
    fun pickClass(opener: View, first: String, more: Dialog.() -> Unit) {
        opener.performClick()
        idleUntil("class dialog") { dialog().findViewById<View>(R.id.rvList_1) != null && dialog().isShowing }
        val d = dialog()
        d.view<RecyclerView>(R.id.rvList_1).tap<MaterialFirstTypeData> { it.class_name == first }
        d.more()
        d.view<View>(R.id.tvConfirm).performClick()
        idleUntil("class picked") { !d.isShowing }
    }
}

@Suppress("UNCHECKED_CAST")
fun <T> RecyclerView.data(): List<T> = (adapter as BaseQuickAdapter<T, *>).data

fun <T> RecyclerView.tap(which: (T) -> Boolean) = row(data<T>().indexOfFirst(which)).performClick()

/** The row at [i], laid out on a phone-sized list. */
fun RecyclerView.row(i: Int): View {
    check(i >= 0) { "no such row" }
    scrollToPosition(i)
    measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    return findViewHolderForAdapterPosition(i)!!.itemView
}
