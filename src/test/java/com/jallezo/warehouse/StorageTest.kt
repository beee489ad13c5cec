/*
 * Drives the storage-management and stock-in screens against the test server. In the first test,
 * StorageActivity's add dialog starts ChildAccountSettingActivity to pick a keeper and receives
 * the pick back. The storage is then modified and deleted, and rows, toasts and server records are
 * checked after each step. The stock-in tests seed a class tree by posts, then pick class,
 * material and storage through dialogs on StorageInActivity, and read the resulting stock from the
 * server. classDialogKeepsNoStalePicks instead gives ButtomLinkageTypeDialog hand-built data on a
 * bare Activity and checks the three column indices it reports.
 */
package com.jallezo.warehouse

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jallezo.warehouse.mvvm.model.ChildAccountListData
import com.jallezo.warehouse.mvvm.model.MaterialFirstTypeData
import com.jallezo.warehouse.mvvm.model.MaterialSecondTypeData
import com.jallezo.warehouse.mvvm.model.MaterialTypeData
import com.jallezo.warehouse.mvvm.model.StorageInfoData
import com.jallezo.warehouse.mvvm.view.activity.ChildAccountSettingActivity
import com.jallezo.warehouse.mvvm.view.activity.StorageActivity
import com.jallezo.warehouse.mvvm.view.activity.StorageInActivity
import com.jallezo.warehouse.widget.bottom_type_dialog.ButtomLinkageTypeDialog
import com.lorrotor.lib_base.widget.ProgressLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Storages (list, add with a picked owner, modify, delete) and stock-in. */
class StorageTest : AppTest() {

    @Test
    fun storageAddWithPickedOwnerModifyDelete() {
        val token = loginMain()
        val keeper = unique("keeper")
        // The keeper must exist as a sub-account before the screen opens, so that the pick screen
        // can list it.
        newSubAccount(token, keeper)
        val name = unique("仓库")
        val screen = launch<StorageActivity>()
        val rv = screen.findViewById<RecyclerView>(R.id.rvList)

        screen.findViewById<View>(R.id.btnAdd).performClick()
        idleUntil("add dialog") { dialog().isShowing }
        val add = dialog()
        add.view<EditText>(R.id.edtStorageName).type(name)
        add.view<EditText>(R.id.edtStorageAddress).type("一号路")
        add.view<TextView>(R.id.tvUser).performClick()
        // The owner field starts an activity instead of opening a dialog, so the test waits for
        // that start to be queued.
        idleUntil("pick screen") { shadowOf(screen).peekNextStartedActivity() != null }
        val pick = next<ChildAccountSettingActivity>(screen)
        val accounts = pick.findViewById<RecyclerView>(R.id.rvList)
        idleUntil("sub-accounts") { accounts.data<ChildAccountListData>().any { it.username == keeper } }
        accounts.tap<ChildAccountListData> { it.username == keeper }
        // Tapping the account finishes the pick screen and fills the dialog's owner field, which
        // shows 昵称 followed by the username.
        assertTrue(pick.isFinishing)
        assertEquals("昵称$keeper", add.view<TextView>(R.id.tvUser).text.toString())
        add.view<View>(R.id.btnPositive).performClick()
        idleUntil("added") { rv.data<StorageInfoData>().any { it.storage_name == name } }
        assertEquals("仓库添加成功", toast())
        // The picked keeper is saved as the storage's uid, which must equal the account's id.
        assertEquals(server.account(keeper)!!["id"], server.storage(name)!!["uid"])
        val row = rv.row(rv.data<StorageInfoData>().indexOfFirst { it.storage_name == name })
        assertEquals("仓库地址: 一号路", row.findViewById<TextView>(R.id.tvStorageAddress).text.toString())
        assertEquals("仓管: 昵称$keeper", row.findViewById<TextView>(R.id.tvUserName).text.toString())

        val renamed = unique("仓库")
        row.findViewById<View>(R.id.btnModify).performClick()
        val modify = dialog()
        assertEquals(name, modify.view<EditText>(R.id.edtStorageName).text.toString())
        modify.view<EditText>(R.id.edtStorageName).type(renamed)
        modify.view<EditText>(R.id.edtStorageAddress).type("二号路")
        modify.view<TextView>(R.id.tvUser).performClick() // the owner stays when modifying
        idleFor(100)
        assertNull(shadowOf(screen).nextStartedActivity)
        modify.view<View>(R.id.btnPositive).performClick()
        idleUntil("modified") { rv.data<StorageInfoData>().any { it.storage_name == renamed } }
        assertEquals("仓库修改成功", toast())
        // After the rename, the old name no longer resolves on the server, while the new record
        // keeps both the new address and the original keeper's uid.
        assertNull(server.storage(name))
        assertEquals("二号路", server.storage(renamed)!!["storage_address"])
        assertEquals(server.account(keeper)!!["id"], server.storage(renamed)!!["uid"])

        // Deleting asks first in an AlertDialog, and only its positive button sends the request.
        rv.row(rv.data<StorageInfoData>().indexOfFirst { it.storage_name == renamed })
            .findViewById<View>(R.id.btnDelete).performClick()
        (dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("deleted") { rv.data<StorageInfoData>().none { it.storage_name == renamed } }
        assertEquals("仓库删除成功", toast())
        assertNull(server.storage(renamed))
    }

    @Test
    fun stockInOfTwoMaterialsIntoTwoStorages() {
        val token = loginMain()
        val (s1, s2) = listOf(unique("仓库"), unique("仓库"))
        // These storages are created by post, not through the screen. stockIn later finds them in
        // the picker by name.
        listOf(s1, s2).forEach { data(post("add_storage", token, "storage_name" to it, "storage_address" to "路")) }
        val (m1, m2) = listOf(unique("螺丝"), unique("螺母"))
        val first = unique("五金")
        tree(token, first, unique("紧固件"), m1, m2)
        // the server answers nothing while the test holds it: the screen shows loading meanwhile
        val screen = synchronized(server) {
            launch<StorageInActivity>().also {
                // This check runs while the server lock is held, so the first child of the
                // progress layout must still be hidden.
                assertEquals(View.GONE, it.findViewById<ProgressLayout>(R.id.progressLayout).getChildAt(0).visibility)
            }
        }
        val progress = screen.findViewById<ProgressLayout>(R.id.progressLayout)
        // Once the lock is released, the content child becomes visible and the activity holds the
        // loaded class tree in listData.
        idleUntil("tree and storages") { progress.getChildAt(0).visibility == View.VISIBLE && screen.listData.isNotEmpty() }

        // The note 首批 is typed for the first stock-in and cleared before the second. The server's
        // last two remarks must then be 首批 followed by an empty string.
        screen.findViewById<EditText>(R.id.edtNote).type("首批")
        stockIn(screen, first, m1, s1, "5")
        // After a pick, the class field shows the material name with its model, 型号.
        assertEquals("$m1/型号", screen.findViewById<TextView>(R.id.tv3Type).text.toString())
        // The second stock-in also sets a low-stock alert of 2. The test checks only that it
        // succeeds and stocks 7.
        screen.findViewById<CheckBox>(R.id.cbIsWarning).isChecked = true
        screen.findViewById<EditText>(R.id.edtWarningNum).type("2")
        screen.findViewById<EditText>(R.id.edtNote).type("")
        stockIn(screen, first, m2, s2, "7")
        assertEquals(listOf("首批", ""), server.logRemarks().takeLast(2))
        assertEquals(5, server.stockNum(s1, m1))
        assertEquals(7, server.stockNum(s2, m2))
        // m2 went only into s2, so s1 has no record of it.
        assertNull(server.stockNum(s1, m2))
    }

    @Test
    fun stockInRefusals() {
        val token = loginMain()
        val first = unique("空类")
        // The only second class here has no materials, so picking this first class leaves the
        // material unset.
        tree(token, first, unique("空二级"))
        val m = unique("垫片")
        val full = unique("五金")
        tree(token, full, unique("紧固件"), m)
        val screen = launch<StorageInActivity>()
        idleUntil("tree") { screen.findViewById<View>(R.id.tv1Type).isShown }
        val add = screen.findViewById<View>(R.id.btnAdd)
        fun refused(msg: String) {
            add.performClick()
            idleUntil(msg) { toast() == msg }
        }
        // The refusals come in the order the screen validates them: first class, material,
        // quantity, alert count (only when the box is checked), then storage.
        refused("请选择一级分类")
        pick(screen, first, null)
        refused("请选择物品分类")
        pick(screen, full, m)
        refused("请输入入库数量")
        screen.findViewById<EditText>(R.id.edtNum).type("3")
        // Checking the alert box makes the alert count required. Unchecking it lets validation
        // move on to the storage.
        screen.findViewById<CheckBox>(R.id.cbIsWarning).isChecked = true
        refused("请输入低库存预警数量")
        screen.findViewById<CheckBox>(R.id.cbIsWarning).isChecked = false
        refused("请选择仓库")
    }

    /** The stock-in class dialog: a class or sub-class without a list below clears the columns below, and a new list drops old picks. */
    @Test
    fun classDialogKeepsNoStalePicks() {
        // A bare Activity is enough to host the dialog, because its data comes from setListData
        // and not from the server.
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        // 甲 has one sub-class with a material list and one sub-class, 子二, whose list is null. 乙
        // has no sub-classes at all.
        val withTypes = MaterialSecondTypeData(11, "子一", 1, 0, listOf(MaterialTypeData(111, "料", "型")))
        val a = MaterialFirstTypeData(1, "甲", 1, listOf(withTypes, MaterialSecondTypeData(12, "子二", 1, 0, null)))
        var picks = listOf<Int>()
        // The listener receives the picked index of each column, with -1 for a column left without
        // a pick.
        val picker = ButtomLinkageTypeDialog().setListData(listOf(a, MaterialFirstTypeData(2, "乙", 1, null)))
            .setOnSelectTypeListener { p1, p2, p3 -> picks = listOf(p1, p2, p3) }
        fun confirm(column: Int?, row: Int, expected: List<Int>) {
            picker.show(screen)
            column?.let { dialog().view<RecyclerView>(it).row(row).performClick() }
            dialog().view<View>(R.id.tvConfirm).performClick()
            idleUntil("picked") { picks == expected }
        }
        // Tapping 子二 (row 1 of the second column) leaves the first column at 0 and gives no
        // material, so the result is [0, 1, -1].
        confirm(R.id.rvList_2, 1, listOf(0, 1, -1))
        // Tapping 乙 in the first column clears both columns below it, so the result is [1, -1,
        // -1].
        confirm(R.id.rvList_1, 1, listOf(1, -1, -1))
        // After the list is replaced by one holding only 甲, confirming without a tap gives [0, 0,
        // 0]. The earlier picks of 乙 and 子二 do not carry over.
        picker.setListData(listOf(a))
        confirm(null, 0, listOf(0, 0, 0))
    }

    /** Picks class and material in the three-column dialog, a storage in the picker, the quantity, then stocks in. */
    private fun stockIn(screen: StorageInActivity, first: String, material: String, storage: String, num: String) {
        pick(screen, first, material)
        screen.findViewById<View>(R.id.tvStorage).performClick()
        // The wait lasts until the picker dialog with the storage list is on screen.
        idleUntil("storage picker") { dialog().findViewById<View>(R.id.dialog_rv) != null }
        val storages = dialog().view<RecyclerView>(R.id.dialog_rv)
        storages.tap<StorageInfoData> { it.storage_name == storage }
        assertEquals(storage, screen.findViewById<TextView>(R.id.tvStorage).text.toString())
        screen.findViewById<EditText>(R.id.edtNum).type(num)
        screen.findViewById<View>(R.id.btnAdd).performClick()
        // A successful stock-in clears the quantity field, so the next stockIn types into an empty
        // field.
        idleUntil("stock-in") { toast() == "入库成功" && screen.findViewById<EditText>(R.id.edtNum).text.isEmpty() }
    }

    /**
     * When material is null, the dialog is confirmed with only the first class picked, so the
     * material stays unset.
     */
    private fun pick(screen: StorageInActivity, first: String, material: String?) =
        pickClass(screen.findViewById(R.id.tv1Type), first) {
            if (material != null) view<RecyclerView>(R.id.rvList_3).tap<MaterialTypeData> { it.materiel_name == material }
        }

    /** A first class, a second class under it and its materials (model "型号"), by server posts. */
    private fun tree(token: String, first: String, second: String, vararg mats: String) {
        // This always creates the first class, and it takes the second class as the first entry
        // under it. Each call therefore needs a new first-class name.
        data(post("add_materiel_class_and_type", token, "tag" to 0, "is_upper_class" to 1, "upper_class_id" to 0, "class_name" to first))
        val f = classes(token).first { it.asJsonObject["class_name"].asString == first }.asJsonObject
        data(post("add_materiel_class_and_type", token, "tag" to 0, "is_upper_class" to 0, "upper_class_id" to f["id"].asInt, "class_name" to second))
        val s = classes(token).first { it.asJsonObject["class_name"].asString == first }
            .asJsonObject["second_class"].asJsonArray[0].asJsonObject
        mats.forEach {
            data(post("add_materiel_class_and_type", token, "tag" to 1, "first_class" to f["id"].asInt,
                "second_class" to s["id"].asInt, "materiel_name" to it, "type_name" to "型号"))
        }
    }

    private fun classes(token: String) = post("load_in_storages_data", token)["data"].asJsonArray

}
