/*
 * Drives the home grid, the account tab, settings and the three modify forms under Robolectric,
 * using the base class's server, logins and direct POSTs. Each test builds its own accounts or
 * stock with those POSTs and launches screens. It waits with idleUntil for replies that arrive off
 * the main thread, then checks both the views and what the server stored. Taps that start an
 * activity go through started or next, which idle the main looper first so the intent has been
 * recorded. modifyMobileChangesTheLoginMobile changes the shared seeded account, so its finally
 * block posts the old mobile back.
 */
package com.jallezo.warehouse

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jallezo.warehouse.mvvm.model.UserInfo
import com.jallezo.warehouse.mvvm.view.activity.*
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.server.WarehouseServer.SEED_MOBILE

/** Home grid, account page, settings, and changing user info, mobile and password. */
class AccountTest : AppTest() {

    @Test
    fun homeGridShowsPermittedModulesAndOpensTheirScreens() {
        // The main token is kept because the sub-account's role is changed with it twice.
        val mainToken = loginMain()
        val user = unique("home")
        newSubAccount(mainToken, user)
        val id = server.account(user)!!["id"]!!
        // The role is set before the sub-account logs in, so the first home load already shows
        // just the two tiles asserted below.
        data(post("set_user_role", mainToken, "id" to id, "first_module" to "1,", "second_module" to "7,24,"))
        loginUser(user)
        val home = launch<MainActivity>()
        val rv = home.findViewById<RecyclerView>(R.id.homeRv)
        // Tiles appear only after the reply is handled on the main looper, so the count is polled
        // rather than read once.
        idleUntil("two tiles") { rv.adapter!!.itemCount == 2 }
        assertEquals(listOf("仓库", "入库"), (0..1).map { rv.row(it).text(R.id.item_home_tv) })
        // The title comes from the company name the server holds for the account.
        idleUntil("title") { home.text(R.id.tvTitle) == server.companyName() }

        // The role is widened on the server while the screen stays open; only the refresh below
        // makes the grid ask again and grow to eight tiles.
        data(post("set_user_role", mainToken, "id" to id, "first_module" to "1,2,3,", "second_module" to "7,24,25,14,8,9,12,27,"))
        home.findViewById<SmartRefreshLayout>(R.id.smartRefresh).autoRefresh()
        idleUntil("all tiles") { rv.adapter!!.itemCount == 8 }
        assertEquals(listOf("仓库", "入库", "出库", "盘点", "分类管理", "类型管理", "子账号", "操作记录"),
            (0..7).map { rv.row(it).text(R.id.item_home_tv) })
        // Icons load asynchronously. A drawable that is not yet a BitmapDrawable gives null
        // through as?, so the wait continues until every tile holds a decoded bitmap 48 wide.
        idleUntil("icons") {
            (0..7).all { (rv.row(it).findViewById<ImageView>(R.id.item_home_iv).drawable as? BitmapDrawable)?.bitmap?.width == 48 }
        }
        // Each tap is captured on its own because started pops the next started intent, so the
        // list keeps the tile order.
        val opened = (0..7).map { started(home) { rv.row(it).performClick() } }
        assertEquals(listOf(StorageActivity::class, StorageInActivity::class, StorageOutActivity::class,
            InventoryActivity::class, ClassifyActivity::class, TypeManagementActivity::class,
            ChildAccountSettingActivity::class, OperationRecordsActivity::class).map { it.java.name },
            opened.map { it.component!!.className })
        // Only the fifth tile carries an extra; the test pins managementType 1 for
        // ClassifyActivity.
        assertEquals(1, opened[4].getIntExtra("managementType", 0))
        // The search field is not for typing here: tapping it opens InventoryActivity.
        assertEquals(InventoryActivity::class.java.name, started(home) { home.tap(R.id.edtSearch) }.component!!.className)
    }

    @Test
    fun accountPageShowsOwnCountsAndOpensRecordTabs() {
        val user = unique("acct")
        newSubAccount(loginMain(), user)
        val token = loginUser(user)
        // Posts four stock-ins, three outs, two transfers and one package out as this sub-account,
        // so the page must show this account's own counts.
        operate(token, ins = 4, outs = 3, transfers = 2, packageOuts = 1)
        val (main, settings) = openSettings("昵称$user")
        // The order of counts matches operate's arguments: in, out, transfer, package out.
        assertEquals(listOf("4", "3", "2", "1"), counts(main))
        // SettingActivity receives the same user info the account page loaded, counts included.
        assertEquals(4, settings.userInfo!!.in_storage_num)

        // One more of each operation raises the counts to 5, 4, 3 and 2.
        operate(token, ins = 1, outs = 1, transfers = 1, packageOuts = 1)
        // Switching to home and back to account makes the account page load again without
        // relaunching MainActivity.
        main.tap(R.id.rbHome)
        main.tap(R.id.rbAccount)
        idleUntil("shown again") { counts(main) == listOf("5", "4", "3", "2") }

        val tabs = listOf(R.id.inNumLayout, R.id.outNumLayout, R.id.transfersNumLayout, R.id.packageOutNumLayout)
            .map { tile -> started(main) { main.tap(tile) } }
        assertEquals(setOf(OperationRecordsActivity::class.java.name), tabs.map { it.component!!.className }.toSet())
        // Each tile opens the same records screen on its own tab, passed as position 1 to 4 in
        // tile order.
        assertEquals(listOf(1, 2, 3, 4), tabs.map { it.getIntExtra("position", 0) })
    }

    @Test
    fun modifyUserInfoSavesAndAccountPageShowsIt() {
        val user = unique("info")
        newSubAccount(loginMain(), user)
        val token = loginUser(user)
        val (main, settings) = openSettings("昵称$user")
        // A sub-account sees the password link but not the mobile link; the main account sees the
        // reverse.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.tvModifyPassword, R.id.tvModifyMobile)
            .map { settings.findViewById<View>(it).visibility })
        // The server values are changed before the form opens, and the account page never saw
        // them. Reaching them in the form therefore shows that the form loads from the server.
        data(post("modify_user_info", token, "nickname" to "新$user", "mobile" to "13911112222"))
        val form = next<ModifyUserInfoActivity>(settings, R.id.tvModifyUserInfo)
        idleUntil("loaded") { form.text(R.id.edtNickName) == "新$user" && form.text(R.id.edtMobile) == "13911112222" }

        form.type(R.id.edtNickName, "改$user")
        form.type(R.id.edtMobile, "13933334444")
        form.tap(R.id.btn)
        idleUntil("saved") { toast() == "信息更新成功" }
        // The saved values are read from the server's account record, not from the screen.
        assertEquals(listOf("改$user", "13933334444"), server.account(user)!!.let { listOf(it["nickname"], it["mobile"]) })
        // The account page does not reload by itself after the form; the pull makes it fetch the
        // new nickname.
        main.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).pull()
        idleUntil("new nickname") { main.text(R.id.tvNickName) == "改$user" }
    }

    @Test
    fun modifyMobileChangesTheLoginMobile() {
        val token = loginMain()
        // The last eight digits of nanoTime after 139 give an 11-digit number, for example 139
        // followed by 12345678 gives 13912345678.
        val newMobile = "139" + System.nanoTime().toString().takeLast(8)
        try {
            // The nickname is read from the server because the seeded main account's nickname is
            // not a constant here.
            val (_, settings) = openSettings(server.account(SEED_MOBILE)!!["nickname"] as String)
            assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.tvModifyMobile, R.id.tvModifyPassword)
                .map { settings.findViewById<View>(it).visibility })
            val form = next<ModifyMobileActivity>(settings, R.id.tvModifyMobile)
            // The form fills the old mobile from the logged-in account.
            assertEquals(SEED_MOBILE, form.text(R.id.edtOldMobile))
            form.type(R.id.edtNewMobile, newMobile)
            form.tap(R.id.tvGetCode)
            // The code is sent to the new number, and the test reads it back from the server.
            idleUntil("code sent") { server.lastSmsCode(newMobile) != null }
            form.type(R.id.edtCode, server.lastSmsCode(newMobile)!!)
            form.tap(R.id.btn)
            idleUntil("changed") { server.account(newMobile) != null }
            // Changing the mobile replaces the login key, so the seeded mobile no longer finds an
            // account.
            assertNull(server.account(SEED_MOBILE))
        } finally {
            // The seeded mobile is restored only if the change went through, so later tests can
            // still log in with SEED_MOBILE.
            if (server.account(newMobile) != null) {
                // A fresh code for SEED_MOBILE is requested first, because change_account is given
                // the code last sent to that number.
                data(post("send_new_mobile_code", token, "mobile" to SEED_MOBILE))
                data(post("change_account", token, "old_mobile" to newMobile, "mobile" to SEED_MOBILE,
                    "code" to server.lastSmsCode(SEED_MOBILE)!!))
            }
        }
    }

    @Test
    fun modifyPasswordChangesTheLoginPassword() {
        val user = unique("pwd")
        newSubAccount(loginMain(), user)
        loginUser(user)
        val form = next<ModifyPasswordActivity>(openSettings("昵称$user").second, R.id.tvModifyPassword)
        form.type(R.id.edtOldPassword, "123456")
        form.type(R.id.edtNewPassword, "abc789")
        form.type(R.id.edtNewPasswordAgain, "abc789")
        form.tap(R.id.btn)
        // The server record is polled because the reply to the form arrives asynchronously.
        idleUntil("changed") { server.account(user)!!["password"] == "abc789" }
        loginUser(user, "abc789")
        // After the change the old password is refused: the login reply carries code 1 instead of
        // 0.
        assertEquals(1, post("login", null, "username" to user, "password" to "123456", "login_type" to "user")["code"].asInt)
    }

    @Test
    fun formsRefuseMissingOrWrongInput() {
        val user = unique("ref")
        newSubAccount(loginMain(), user)
        loginUser(user)
        // identity 0 opens the sub-account form. The extra's nickname differs from the server's,
        // so the wait shows that the form replaces it with fetched data.
        val info = launch<ModifyUserInfoActivity>(withInfo(user, identity = 0))
        idleUntil("loaded") { info.text(R.id.edtNickName) == "昵称$user" }
        // Validation runs before any request, so submit's one idle is enough for the toast.
        assertEquals("请输入昵称", submit(info, R.id.edtNickName to ""))
        assertEquals("请输入手机号", submit(info, R.id.edtNickName to "新昵称", R.id.edtMobile to ""))
        val pwd = launch<ModifyPasswordActivity>()
        // With nothing typed, the old-password check is the first to refuse.
        assertEquals("请输入原始密码", submit(pwd))
        assertEquals("新密码与确认密码不一致", submit(pwd, R.id.edtOldPassword to "999999",
            R.id.edtNewPassword to "abc789", R.id.edtNewPasswordAgain to "abc780"))
        // Only the confirmation is corrected. The other fields keep their values, so the request
        // goes out with the wrong old password 999999.
        submit(pwd, R.id.edtNewPasswordAgain to "abc789")
        idleUntil("wrong old password") { toast() == "原密码错误" }
        // Neither refusal changed the server's nickname or password.
        assertEquals(listOf("昵称$user", "123456"), server.account(user)!!.let { listOf(it["nickname"], it["password"]) })

        loginMain()
        // identity 1 makes the form show the company name field, which the sub-account form
        // lacked.
        val company = launch<ModifyUserInfoActivity>(withInfo(SEED_MOBILE, identity = 1))
        idleUntil("loaded") { company.text(R.id.edtCompanyName) == server.companyName() }
        assertEquals("请输入公司名称", submit(company, R.id.edtCompanyName to ""))
        val mobile = launch<ModifyMobileActivity>(withInfo(SEED_MOBILE, identity = 1))
        mobile.type(R.id.edtNewMobile, "13977778888")
        mobile.tap(R.id.tvGetCode)
        idleUntil("code sent") { server.lastSmsCode("13977778888") != null }
        // A real code was sent to this number, so the refusal is about the wrong code "0", not a
        // missing one.
        submit(mobile, R.id.edtCode to "0")
        idleUntil("wrong code") { toast() == "验证码错误" }
        // The refused change left the seeded account's mobile as it was.
        assertEquals(SEED_MOBILE, server.account(SEED_MOBILE)!!["mobile"])
    }

    /**
     * The UserInfo is built positionally, with the username last. Its company and nickname values
     * are never the ones the tests expect to see loaded.
     */
    private fun withInfo(username: String, identity: Int) =
        Intent().putExtra("data", UserInfo(0, "旧公司", "", 0, identity, 0, "旧昵称", 0, 0, username))

    /** Fills the fields, taps the form's button and returns the toast shown at once. */
    private fun submit(form: Activity, vararg fields: Pair<Int, String>): String? {
        fields.forEach { form.type(it.first, it.second) }
        form.tap(R.id.btn)
        // The toast from validation is posted to the main looper and appears only after this idle.
        shadowOf(Looper.getMainLooper()).idle()
        return toast()
    }

    /** The account tab of a new MainActivity, once loaded, and the settings screen its tile opens. */
    private fun openSettings(nickname: String): Pair<MainActivity, SettingActivity> {
        val main = launch<MainActivity>()
        main.tap(R.id.rbAccount)
        idleUntil("account page") { main.text(R.id.tvNickName) == nickname }
        // Tapping the settings tile starts SettingActivity, and next brings it up from that
        // intent.
        return main to next(main, R.id.settingLayout)
    }

    /**
     * Wraps the base class's next: it taps the tile and idles so the start is recorded, then the
     * base version checks the class and launches it.
     */
    private inline fun <reified T : Activity> next(from: Activity, tile: Int): T {
        from.tap(tile)
        shadowOf(Looper.getMainLooper()).idle()
        return next(from)
    }

    private fun started(from: Activity, tap: () -> Unit): Intent {
        tap()
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity removes the intent it returns. It is null when the tap started
        // nothing, which makes the callers' component!! fail.
        return shadowOf(from).nextStartedActivity
    }

    private fun counts(main: Activity) =
        listOf(R.id.tvInNum, R.id.tvOutNum, R.id.tvChangeNum, R.id.tvPackageOutNum).map { main.text(it) }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.type(id: Int, s: String) = findViewById<TextView>(id).setText(s)

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * This member version is used in this class instead of the package-level row. It lays out with
     * unspecified size into a 4000-pixel-tall area, so all eight grid tiles get holders without
     * scrolling.
     */
    private fun RecyclerView.row(i: Int): View {
        measure(0, 0)
        layout(0, 0, 1080, 4000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** A pull-down: the listener SwipeRefreshLayout calls at the end of the drag. */
    private fun SwipeRefreshLayout.pull() {
        // The layout is put into the refreshing state a drag leaves. Then the private listener is
        // read by reflection and called, and getDeclaredField throws if the field is absent.
        isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    private fun list(path: String, token: String, vararg f: Pair<String, Any>) =
        post(path, token, *f)["data"].asJsonArray.map { it.asJsonObject }

    /**
     * Returns the id of the first item whose key equals name, and throws NoSuchElementException
     * when there is none.
     */
    private fun id(path: String, token: String, key: String, name: String, vararg f: Pair<String, Any>) =
        list(path, token, *f).first { it[key].asString == name }["id"].asInt

    /** Stock operations by the account of [token] on new storages, classes, material and package. */
    private fun operate(token: String, ins: Int, outs: Int, transfers: Int, packageOuts: Int) {
        // Five unique names: storages a and b, a first and a second class, and the material.
        val (a, b, c1, c2, m) = List(5) { unique("项$it") }
        // Storage a receives the stock, and b is only the transfer target.
        for (s in listOf(a, b)) data(post("add_storage", token, "storage_name" to s, "storage_address" to "一路1号"))
        fun add(vararg f: Pair<String, Any>) = data(post("add_materiel_class_and_type", token, *f))
        add("tag" to 0, "is_upper_class" to 1, "class_name" to c1)
        val first = id("load_in_storages_data", token, "class_name", c1)
        add("tag" to 0, "is_upper_class" to 0, "upper_class_id" to first, "class_name" to c2)
        // A lambda, so each call fetches the tree again. The second call sees the model added
        // below, and the single second class is always element 0.
        val tree = { list("load_in_storages_data", token).first { it["id"].asInt == first }["second_class"].asJsonArray[0].asJsonObject }
        val second = tree()["id"].asInt
        add("tag" to 1, "first_class" to first, "second_class" to second, "materiel_name" to m, "type_name" to "型号")
        val type = tree()["type_info"].asJsonArray[0].asJsonObject["id"].asInt
        // Each stock-in puts 100 units into storage a, which covers every later out, transfer and
        // package out of one unit.
        repeat(ins) { data(post("in_storage", token, "first_class" to first, "second_class" to second,
            "type_id" to type, "materiel_num" to 100, "storage_id" to server.storage(a)!!["id"]!!)) }
        // The stock row in storage a for this model, which outs, transfers and the package all
        // draw on.
        val row = id("in_storage_list", token, "storage_name", a, "page" to 0, "type_id" to type)
        repeat(outs) { data(post("out_storage", token, "id" to row, "storage_num" to 1, "remark" to "")) }
        repeat(transfers) { data(post("change_storage", token, "id" to row, "new_storage_id" to server.storage(b)!!["id"]!!, "num" to 1)) }
        data(post("add_package", token, "package_name" to m))
        val pkg = id("package_list", token, "package_name", m, "page" to 0)
        // The package holds one unit of that stock row, given as a JSON array of id and quantity.
        data(post("add_package_content", token, "package_id" to pkg, "package_content" to "[{\"id\":$row,\"num\":1}]"))
        repeat(packageOuts) { data(post("out_package", token, "id" to pkg, "num" to 1)) }
    }
}
