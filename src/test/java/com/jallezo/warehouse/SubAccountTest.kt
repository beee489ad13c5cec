/*
 * Drives sub-account management for a logged-in main account. ChildAccountSettingActivity lists,
 * adds, disables, deletes and resets sub-accounts, and in pick mode (type 1) returns the tapped
 * account through LiveDataBus. A typical test creates an account, opens the list and waits for
 * that username, acts on its row through a confirming AlertDialog, then checks the toast, the
 * reloaded list and the server record. Effects on login are checked by posting the login request
 * directly. The permission tests open SetPermissionsActivity from a row and read the
 * PermissionsAdapter's list, which mixes first-level and second-level role entries.
 */
package com.jallezo.warehouse

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallezo.warehouse.mvvm.model.ChildAccountListData
import com.jallezo.warehouse.mvvm.model.UserFirstPerssionsData
import com.jallezo.warehouse.mvvm.model.UserSecondPerssionsData
import com.jallezo.warehouse.mvvm.view.activity.ChildAccountSettingActivity
import com.jallezo.warehouse.mvvm.view.activity.SetPermissionsActivity
import com.jallezo.warehouse.mvvm.view.adapter.ChildAccountSettingAdapter
import com.jallezo.warehouse.mvvm.view.adapter.PermissionsAdapter
import com.lorrotor.lib_base.helper.LiveDataBus
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Sub-accounts (ChildAccountSettingActivity) and their permissions (SetPermissionsActivity). */
class SubAccountTest : AppTest() {

    private fun rv(a: Activity) = a.findViewById<RecyclerView>(R.id.rvList)

    /**
     * This reads the adapter's data list rather than views, so rows that are not laid out still
     * count.
     */
    private fun accounts(a: ChildAccountSettingActivity) = (rv(a).adapter as ChildAccountSettingAdapter).data

    /** The list as the main account sees it, once it holds [username]. */
    private fun openList(username: String, type: Int = 0): ChildAccountSettingActivity {
        // Type 0 opens the management list, and type 1 the pick mode tested further down.
        val a = launch<ChildAccountSettingActivity>(Intent().putExtra("type", type))
        idleUntil("list") { accounts(a).any { it.username == username } }
        return a
    }

    /** The bound row of [pos], laid out. */
    private fun row(rv: RecyclerView, pos: Int): View {
        // It scrolls to pos, then measures and lays out at a fixed 1080 by 4000 so that the holder
        // for pos gets bound. The !! fails if it still isn't.
        rv.scrollToPosition(pos)
        rv.measure(0, 0)
        rv.layout(0, 0, 1080, 4000)
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * A missing username gives an index of -1, and row() then finds no holder.
     */
    private fun row(a: ChildAccountSettingActivity, username: String) =
        row(rv(a), accounts(a).indexOfFirst { it.username == username })

    /**
     * This logs in with 123456, the password the tests treat as the default. The raw response is
     * returned so that callers can read msg.
     */
    private fun userLogin(u: String) =
        post("login", null, "username" to u, "password" to "123456", "login_type" to "user", "devices" to 2)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Answers "是" to the question on screen, which must be [question]. */
    private fun yes(question: String) {
        val ask = dialog() as AlertDialog
        assertEquals(question, shadowOf(ask).message)
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Taps [button] of [username]'s row, answers [question] and waits for the toast [done]. */
    private fun act(a: ChildAccountSettingActivity, username: String, button: Int, question: String, done: String) {
        row(a, username).findViewById<View>(button).performClick()
        yes(question)
        idleUntil(done) { toast() == done }
    }

    @Test
    fun addedAccountIsListedAndLogsInWithDefaultPassword() {
        loginMain()
        val u = unique("add")
        val a = launch<ChildAccountSettingActivity>()
        a.findViewById<View>(R.id.btnAddNewAccount).performClick()
        // The zero-length idle lets pending work run so that the add dialog is showing.
        idleFor(0)
        val d = dialog()
        d.view<EditText>(R.id.edtUserName).type(u)
        d.view<EditText>(R.id.edtNickName).type("小王")
        // A checked status box makes the account active, so its row offers 禁用. The last test
        // leaves the box unchecked and gets 启用.
        d.view<CheckBox>(R.id.cbStatus).isChecked = true
        d.view<View>(R.id.btnSure).performClick()
        idleUntil("added") { toast() == "账号添加成功" && accounts(a).any { it.username == u } }
        assertFalse(d.isShowing)

        val r = row(a, u)
        assertEquals("昵称: 小王", r.text(R.id.tvNickName))
        assertEquals("账号: $u", r.text(R.id.tvUserName))
        // No mobile number was typed and the account has never logged in, so both fields show
        // their placeholders.
        assertEquals("手机号: 未设置", r.text(R.id.tvMobile))
        assertEquals("最近登录: 暂无登录记录", r.text(R.id.tvLastLoginTime))
        assertEquals("禁用", r.text(R.id.btnUseOrNor))

        // The login stamps last_login_time on the server, and the list shows it only after the
        // refresh below.
        loginUser(u)
        val last = server.account(u)!!["last_login_time"]
        a.findViewById<SmartRefreshLayout>(R.id.smartRefresh).autoRefresh()
        idleUntil("reload") { accounts(a).first { it.username == u }.last_login_time == last }
        assertEquals("最近登录: $last", row(a, u).text(R.id.tvLastLoginTime))
    }

    @Test
    fun disabledAccountIsRefusedAtLogin() {
        val u = unique("off")
        newSubAccount(loginMain(), u)
        val a = openList(u)
        // Disabling sets is_active to 0 on the server, and after the reload the button flips to
        // 启用.
        act(a, u, R.id.btnUseOrNor, "是否禁用该账号?", "操作成功")
        assertEquals(0, server.account(u)!!["is_active"])
        idleUntil("reload") { accounts(a).first { it.username == u }.is_active == 0 }
        assertEquals("启用", row(a, u).text(R.id.btnUseOrNor))

        // The refused login is read from the raw response's msg.
        assertEquals("账号已被禁用", userLogin(u)["msg"].asString)
    }

    @Test
    fun deletedAccountLeavesListAndServer() {
        val u = unique("del")
        newSubAccount(loginMain(), u)
        val a = openList(u)
        act(a, u, R.id.btnDelete, "是否删除该账号?", "账号删除成功")
        idleUntil("reload") { accounts(a).none { it.username == u } }
        assertNull(server.account(u))
    }

    @Test
    fun resetPasswordRestoresDefaultAndNextLoginPrompts() {
        val u = unique("pwd")
        newSubAccount(loginMain(), u)
        // The password is changed away from 123456 first, so that the reset has something to
        // restore.
        data(post("change_password", loginUser(u), "password" to "123456", "new_pwd" to "654321", "confirm_pwd" to "654321"))
        loginMain()
        val a = openList(u)
        act(a, u, R.id.btnPassInitialize, "是否重置该账号密码", "密码重置成功")
        // Logging in with 123456 works again and reports is_default_pwd as 1.
        assertEquals(1, data(userLogin(u))["is_default_pwd"].asInt)
    }

    @Test
    fun pickModeHidesButtonsAndReturnsTappedAccount() {
        val u = unique("pick")
        newSubAccount(loginMain(), u)
        val a = openList(u, type = 1)
        val r = row(a, u)
        // In pick mode the row buttons are hidden. A tap posts the account on Select_Storage_User,
        // the channel StorageTest's add dialog receives its keeper through, and then finishes the
        // screen.
        assertEquals(View.GONE, r.findViewById<View>(R.id.btnLayout).visibility)
        r.performClick()
        assertEquals(u, (LiveDataBus.get().with("Select_Storage_User").value as ChildAccountListData).username)
        assertTrue(a.isFinishing)
    }

    private fun roles(p: SetPermissionsActivity) = (rv(p).adapter as PermissionsAdapter).data

    private fun openPermissions(u: String): SetPermissionsActivity {
        val a = openList(u)
        row(a, u).findViewById<View>(R.id.btnSetPermissions).performClick()
        val p = next<SetPermissionsActivity>(a)
        idleUntil("roles") { roles(p).isNotEmpty() }
        return p
    }

    /** Taps the check box of the role row named [name]. */
    private fun tap(p: SetPermissionsActivity, name: String) {
        val pos = roles(p).indexOfFirst { name(it) == name }
        // First-level rows have their check box at iv1, and second-level rows at iv2.
        row(rv(p), pos).findViewById<View>(if (roles(p)[pos] is UserFirstPerssionsData) R.id.iv1 else R.id.iv2).performClick()
        idleFor(0)
    }

    /**
     * Entries must be either first-level or second-level data. Any other type fails the cast.
     */
    private fun name(e: Any) = (e as? UserFirstPerssionsData)?.first_role_name ?: (e as UserSecondPerssionsData).second_role_name

    private fun checked(p: SetPermissionsActivity) = roles(p).filter {
        ((it as? UserFirstPerssionsData)?.first_is_checked ?: (it as UserSecondPerssionsData).second_is_checked) == 1
    }.map { name(it) }

    @Test
    fun savedPermissionsAreTheSubAccountsHomeGrid() {
        val u = unique("role")
        newSubAccount(loginMain(), u)
        val p = openPermissions(u)
        // Only 操作记录 is ticked, so the server saves a single module for the account.
        tap(p, "操作记录")
        p.findViewById<View>(R.id.btn).performClick()
        idleFor(0)
        yes("是否确定设置权限?")
        idleUntil("saved") { toast() == "权限设置成功" }
        assertEquals(listOf(27), server.account(u)!!["modules"])

        // a new screen loads the saved state; the sub-account's home grid holds just that module
        val again = launch<SetPermissionsActivity>(Intent().putExtra("id", server.account(u)!!["id"] as Int))
        idleUntil("roles") { roles(again).isNotEmpty() }
        assertEquals(listOf("账户管理", "操作记录"), checked(again))
        // The grid is read with the sub-account's own login, and it lists only the saved module.
        val grid = post("get_user_module", loginUser(u))["data"].asJsonArray
        assertEquals(listOf("操作记录"), grid.map { it.asJsonObject["module_name"].asString })
    }

    @Test
    fun checklistRulesAndAddDialogRefusals() {
        val u = unique("rule")
        newSubAccount(loginMain(), u)
        val p = openPermissions(u)
        // Saving with nothing ticked is refused with a toast and never reaches the confirm dialog.
        p.findViewById<View>(R.id.btn).performClick()
        idleFor(0)
        assertEquals("请勾选相应的权限", toast())

        // Ticking a parent ticks all its children, and unticking children one by one leaves the
        // parent ticked until the last one goes.
        tap(p, "物料管理")
        assertEquals(listOf("物料管理", "分类管理", "类型管理"), checked(p))
        tap(p, "分类管理")
        assertEquals(listOf("物料管理", "类型管理"), checked(p))
        tap(p, "类型管理")
        assertEquals(emptyList<String>(), checked(p))
        // Ticking a child also ticks its parent, and unticking the parent clears the child.
        tap(p, "入库")
        assertEquals(listOf("仓库管理", "入库"), checked(p))
        tap(p, "仓库管理")
        assertEquals(emptyList<String>(), checked(p))

        // the add dialog refuses a missing username or nickname and stays open with what was typed
        val a = openList(u)
        a.findViewById<View>(R.id.btnAddNewAccount).performClick()
        idleFor(0)
        val d = dialog()
        // The checks run in a fixed order: username first, then nickname. Nothing is created until
        // both are filled in.
        d.view<View>(R.id.btnSure).performClick()
        idleFor(0)
        assertEquals("请输入登录账号", toast())
        val v = unique("new")
        d.view<EditText>(R.id.edtUserName).type(v)
        d.view<View>(R.id.btnSure).performClick()
        idleFor(0)
        assertEquals("请输入昵称", toast())
        assertTrue(d.isShowing)
        assertNull(server.account(v))

        // with a nickname, a mobile and the box left unchecked it adds a disabled account
        d.view<EditText>(R.id.edtNickName).type("小李")
        d.view<EditText>(R.id.edtMobile).type("13900000001")
        d.view<View>(R.id.btnSure).performClick()
        idleUntil("added") { accounts(a).any { it.username == v } }
        // With the status box left unchecked, the account is stored with is_active 0 and its row
        // offers 启用.
        assertEquals(0, server.account(v)!!["is_active"])
        val r = row(a, v)
        assertEquals("手机号: 13900000001", r.text(R.id.tvMobile))
        assertEquals("启用", r.text(R.id.btnUseOrNor))
    }
}
