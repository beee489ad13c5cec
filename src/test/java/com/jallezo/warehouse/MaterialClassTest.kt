/*
 * Tests the class tree screen, the type list with its three-level filter, and adding, renaming and
 * deleting classes and materials. Each test posts its own uniquely named classes and materials
 * through classes, launches a screen, and acts through its dialogs. act, submit, refused and
 * filter each wait for the dialog to close, the toast or the list's reload. Rows are found by
 * label, which is the class name or "material/model", so duplicates in the list cannot be told
 * apart. cancelledClassDialogsStartClean shows the two class dialogs on a bare activity with a
 * fixed tree and no server.
 */
package com.jallezo.warehouse

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jallezo.warehouse.mvvm.model.MaterialFirstTypeData
import com.jallezo.warehouse.mvvm.model.MaterialSecondTypeData
import com.jallezo.warehouse.mvvm.model.MaterialTypeData
import com.jallezo.warehouse.mvvm.view.activity.AddMaterialTypeActivity
import com.jallezo.warehouse.mvvm.view.activity.ClassifyActivity
import com.jallezo.warehouse.mvvm.view.activity.TypeManagementActivity
import com.jallezo.warehouse.widget.bottom_type_dialog.ButtomSingleTypeDialog
import com.jallezo.warehouse.widget.bottom_type_dialog.ButtomTwoColumnsTypeDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Class management (home tile 8), type management (tile 9) and adding a material. */
class MaterialClassTest : AppTest() {

    @Test
    fun classTreeAddRenameDeleteOnBothLevels() {
        loginMain()
        // managementType 1 opens ClassifyActivity as the class tree.
        val screen = launch<ClassifyActivity>(Intent().putExtra("managementType", 1))
        val rv = loaded(screen)
        val (first, second) = unique("一级") to unique("二级")

        act(screen, "添加成功") { click(screen, R.id.btnAdd); submit(R.id.edtType1, first) }
        act(screen, "添加成功") {
            row(rv, first).findViewById<View>(R.id.btnAdd1).performClick()
            // The second-level add dialog shows its parent's name in the first field.
            assertEquals(first, dialog().view<EditText>(R.id.edtType1).text.toString())
            submit(R.id.edtType2, second)
        }
        assertTrue(server.hasClass(first) && server.hasClass(second))
        // the reloaded tree is collapsed; tapping a first class shows its second classes, tapping again hides them
        assertFalse(second in labels(rv))
        row(rv, first).performClick()
        assertEquals(second, row(rv, second).findViewById<TextView>(R.id.tvTitle2).text.toString())
        row(rv, first).performClick()
        assertFalse(second in labels(rv))

        // Second classes have rows only while their parent is expanded, so the tree is opened
        // before the second class is renamed.
        row(rv, first).performClick()
        act(screen, "修改成功") { row(rv, second).findViewById<View>(R.id.btnModify2).performClick(); submit(R.id.edtType2, "$second+") }
        act(screen, "修改成功") { row(rv, first).findViewById<View>(R.id.btnModify1).performClick(); submit(R.id.edtType1, "$first+") }
        assertTrue(server.hasClass("$first+") && server.hasClass("$second+") && !server.hasClass(first))
        // The rename reloads the tree collapsed, so the renamed first class is expanded to reach
        // its second class.
        row(rv, "$first+").performClick()

        // The second class is deleted before its parent, each after confirming the dialog's
        // question.
        act(screen, "删除成功") { row(rv, "$second+").findViewById<View>(R.id.btnDelete2).performClick(); confirm("是否删除分类: $second+?") }
        assertFalse(server.hasClass("$second+"))
        act(screen, "删除成功") { row(rv, "$first+").findViewById<View>(R.id.btnDelete1).performClick(); confirm("是否删除分类: $first+?") }
        assertFalse(server.hasClass("$first+") || "$first+" in labels(rv))
    }

    @Test
    fun typeListFiltersByFirstSecondAndMaterialAndClearingWidens() {
        val token = loginMain()
        // Four materials named "物料" plus six digits, each with model 型号, written in the label form
        // the list uses.
        val (a, b, c, d) = List(4) { unique("物料") + "/型号" }
        val s1 = unique("二级")
        // A first class with no second classes, posted before f1 so it precedes f1 in the tree.
        val gone = classes(token)
        // f1 holds s1 with a and b, and a second class with c.
        val f1 = classes(token, s1 to listOf(a, b), unique("二级") to listOf(c))
        // d sits under another first class, so it shows only when no filter is set.
        classes(token, unique("二级") to listOf(d))
        val screen = launch<TypeManagementActivity>()
        val rv = loaded(screen)
        assertTrue(labels(rv).containsAll(listOf(a, b, c, d)))

        // Picking only the first class lists every material under it.
        filter(screen) { row(it.view(R.id.rvList_1), f1).performClick() }
        assertEquals(listOf(a, b, c).sorted(), labels(rv).sorted())
        // a class before f1 goes and the list reloads: the reused filter's picks still name what it shows
        data(post("delete_type_class", token, "sign" to 0, "id" to idOf(token, gone)))
        screen.findViewById<SmartRefreshLayout>(R.id.smartRefresh).autoRefresh()
        loaded(screen)
        filter(screen) { row(it.view(R.id.rvList_2), s1).performClick() }
        assertEquals(listOf(a, b).sorted(), labels(rv).sorted())
        filter(screen) { row(it.view(R.id.rvList_3), b).performClick() }
        assertEquals(listOf(b), labels(rv))
        // The filter bar names each level picked.
        assertEquals("$f1 $s1 $b", texts(screen, R.id.tvType1, R.id.tvType2, R.id.tvType3))
        // Cancelling resets the filter, and its labels return to placeholders.
        filter(screen, R.id.tvCancel) {}
        assertTrue(labels(rv).containsAll(listOf(a, b, c, d)))
        assertEquals("(一级分类) (二级分类) (型号)", texts(screen, R.id.tvType1, R.id.tvType2, R.id.tvType3))
    }

    @Test
    fun modifyMaterialNameAndModel() {
        val token = loginMain()
        val (m, s) = unique("物料") + "/型号" to unique("二级")
        val f = classes(token, s to listOf(m))
        val screen = launch<TypeManagementActivity>()
        val item = row(loaded(screen), m)
        // Each row shows the material's name and its "first-second" class pair.
        assertEquals("物料: $m 一级类目-二级类目: $f-$s", listOf(R.id.tvWuliao, R.id.tvType).joinToString(" ") { item.findViewById<TextView>(it).text })
        var loads = 0
        // observeForever delivers the value already held, so the count starts at 1 for the last
        // load.
        screen.mViewModel.typeListResult.observeForever { loads++ }

        act(screen, "修改成功") {
            item.findViewById<View>(R.id.btnModify).performClick()
            // The edit dialog splits the label and shows only the name part.
            assertEquals(m.substringBefore("/"), dialog().view<EditText>(R.id.edtMaterial).text.toString())
            dialog().view<EditText>(R.id.edtMaterial).setText("${m}改")
            submit(R.id.edtType, "新型号")
        }
        assertTrue("${m}改/新型号" in labels(screen.findViewById(R.id.rvList)))
        // The wait gives a late second reload time to arrive, so exactly one reload after the
        // change is asserted.
        Thread.sleep(300)
        idleFor(10)
        assertEquals("the last load, then one reload", 2, loads)
        assertTrue(server.hasMaterial("${m}改", "新型号") && !server.hasMaterial(m.substringBefore("/"), "型号"))
    }

    @Test
    fun deleteMaterialAfterConfirm() {
        val token = loginMain()
        val m = unique("物料") + "/型号"
        classes(token, unique("二级") to listOf(m))
        val screen = launch<TypeManagementActivity>()
        val rv = loaded(screen)

        act(screen, "删除成功") { row(rv, m).findViewById<View>(R.id.btnDelete).performClick(); confirm("是否删除物料: $m?") }
        assertFalse(m in labels(rv) || server.hasMaterial(m.substringBefore("/"), "型号"))
    }

    @Test
    fun addMaterialFromTypeList() {
        val token = loginMain()
        val (s, name) = unique("二级") to unique("物料")
        val f = classes(token, s to listOf())
        // The controller is kept so the list can be paused and resumed around the add screen.
        val list = Robolectric.buildActivity(TypeManagementActivity::class.java, Intent(app, TypeManagementActivity::class.java)).setup()
        loaded(list.get())
        click(list.get(), R.id.btnAdd)
        list.pause()
        val add = next<AddMaterialTypeActivity>(list.get())

        pick(add, f, s)
        assertEquals("$f $s", texts(add, R.id.tvType1, R.id.tvType2))
        add.findViewById<EditText>(R.id.edtMaterialName).setText(name)
        add.findViewById<EditText>(R.id.edtMaterialType).setText("型号")
        click(add, R.id.btnAdd)
        // On success the add screen finishes itself.
        idleUntil("added") { add.isFinishing }
        assertEquals("添加成功", toast())
        assertTrue(server.hasMaterial(name, "型号"))

        list.resume()
        idleUntil("reload") { "$name/型号" in labels(list.get().findViewById(R.id.rvList)) }
    }

    @Test
    fun emptyNamesAndMissingClassesAreRefused() {
        val token = loginMain()
        val (s, m) = unique("二级") to unique("物料") + "/型号"
        // f has one second class s holding m.
        val f = classes(token, s to listOf(m))

        val tree = launch<ClassifyActivity>(Intent().putExtra("managementType", 1))
        click(tree, R.id.btnAdd)
        // An empty first-level name is refused and the dialog stays open.
        refused("请输入一级分类")
        row(loaded(tree), f).findViewById<View>(R.id.btnAdd1).performClick()
        refused("请输入二级分类")

        val list = launch<TypeManagementActivity>()
        row(loaded(list), m).findViewById<View>(R.id.btnModify).performClick()
        dialog().view<EditText>(R.id.edtMaterial).setText("")
        refused("请输入物料名称")
        dialog().view<EditText>(R.id.edtMaterial).setText("名")
        dialog().view<EditText>(R.id.edtType).setText("")
        refused("请输入物料类型")
        // Neither refused edit reached the server.
        assertTrue(server.hasMaterial(m.substringBefore("/"), "型号"))

        click(list, R.id.btnAdd)
        val add = next<AddMaterialTypeActivity>(list)
        // The toast is reset first, so an earlier toast cannot pass as the new one.
        val tap = { msg: String -> ShadowToast.reset(); click(add, R.id.btnAdd); assertEquals(msg, toast()) }
        tap("请选择一级分类")
        pick(add, f, null)
        tap("请选择二级分类")
        // null leaves the first column on f, so only the second column is picked.
        pick(add, null, s)
        tap("请输入物料名称")
        add.findViewById<EditText>(R.id.edtMaterialName).setText("名")
        tap("请输入物料型号")
        // After every refusal the add screen is still open.
        assertFalse(add.isFinishing)
    }

    /** The filter's and the add screen's class dialogs, cancelled and shown again, offer no old pick. */
    @Test
    fun cancelledClassDialogsStartClean() {
        // A bare Activity is enough to host the dialogs.
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        // One first class with one second class and one material; the two dialogs are shown with
        // this same data.
        val tree = listOf(MaterialFirstTypeData(1, "甲", 1, listOf(MaterialSecondTypeData(11, "子", 1, 0, listOf(MaterialTypeData(111, "料", "型"))))))
        val single = ButtomSingleTypeDialog().setListData(tree)
        val twoColumns = ButtomTwoColumnsTypeDialog().setListData(tree)
        for (show in listOf({ single.show(screen) }, { twoColumns.show(screen) })) {
            show()
            row(dialog().view(R.id.rvList_1), "甲").performClick()
            row(dialog().view(R.id.rvList_2), "子").performClick()
            dialog().view<View>(R.id.tvCancel).performClick()
            idleUntil("cancelled") { !dialog().isShowing }
            show()
            // Shown again after cancelling, the second column starts empty rather than keeping the
            // earlier pick.
            assertTrue(labels(dialog().view(R.id.rvList_2)).isEmpty())
        }
    }

    /** Posts a first class with second classes holding materials "name/model"; returns the first class. */
    private fun classes(token: String, vararg seconds: Pair<String, List<String>>): String {
        val first = unique("一级")
        // upper_class_id 0 with is_upper_class 1 posts a first-level class.
        data(post("add_materiel_class_and_type", token, "tag" to 0, "is_upper_class" to 1, "upper_class_id" to 0, "class_name" to first))
        // The class is found again by its unique name, since the add reply is not used for the id.
        val firstId = idOf(token, first)
        for ((second, materials) in seconds) {
            data(post("add_materiel_class_and_type", token, "tag" to 0, "is_upper_class" to 0, "upper_class_id" to firstId, "class_name" to second))
            val secondId = idOf(token, second)
            // The text before the first "/" is the material name and the rest is the model.
            for (m in materials) data(post("add_materiel_class_and_type", token, "tag" to 1, "first_class" to firstId,
                "second_class" to secondId, "materiel_name" to m.substringBefore("/"), "type_name" to m.substringAfter("/")))
        }
        return first
    }

    /**
     * Searches first classes and their second classes together, and throws when no name matches.
     */
    private fun idOf(token: String, name: String) = post("load_in_storages_data", token)["data"].asJsonArray
        .flatMap { listOf(it) + it.asJsonObject["second_class"].asJsonArray }.map { it.asJsonObject }
        .first { it["class_name"].asString == name }["id"].asInt

    private fun loaded(screen: Activity): RecyclerView {
        // The list counts as loaded once its refresh has ended.
        idleUntil("list") { !screen.findViewById<SmartRefreshLayout>(R.id.smartRefresh).isRefreshing }
        return screen.findViewById(R.id.rvList)
    }

    private fun click(screen: Activity, id: Int) {
        screen.findViewById<View>(id).performClick()
        // Advancing the clock 10 ms runs the click's posted and briefly delayed work.
        idleFor(10)
    }

    /** Runs a change and waits for its toast and the reload it starts. */
    private fun act(screen: Activity, message: String, action: () -> Unit) {
        ShadowToast.reset()
        action()
        idleUntil(message) { toast() == message && !screen.findViewById<SmartRefreshLayout>(R.id.smartRefresh).isRefreshing }
    }

    private fun submit(field: Int, text: String) {
        val form = dialog()
        form.view<EditText>(field).setText(text)
        form.view<View>(R.id.btnAdd).performClick()
        // A closed dialog means the form passed validation and its request went out.
        idleUntil("request") { !form.isShowing }
    }

    /** The form's button with [field] left empty: a toast, and the form stays open. */
    private fun refused(message: String) {
        ShadowToast.reset()
        dialog().view<View>(R.id.btnAdd).performClick()
        idleFor(10)
        assertEquals(message, toast())
        assertTrue(dialog().isShowing)
    }

    private fun confirm(message: String) {
        val ask = dialog() as AlertDialog
        // The confirmation names the item, for example a question ending in the class name and
        // "?".
        assertEquals(message, shadowOf(ask).message.toString())
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Opens the type filter, picks in it and confirms (or taps [button]), then waits for the reload. */
    private fun filter(screen: Activity, button: Int = R.id.tvConfirm, pick: (android.app.Dialog) -> Unit) {
        click(screen, R.id.typeLayout)
        val sheet = dialog()
        pick(sheet)
        sheet.view<View>(button).performClick()
        idleFor(10)
        // Confirming the filter starts a reload, and this waits for its end.
        loaded(screen)
    }

    /** Picks classes in AddMaterialTypeActivity's two-column dialog (null leaves a column as it is). */
    private fun pick(add: Activity, first: String?, second: String?) {
        click(add, R.id.tvType1)
        val sheet = dialog()
        first?.let { row(sheet.view(R.id.rvList_1), it).performClick() }
        second?.let { row(sheet.view(R.id.rvList_2), it).performClick() }
        sheet.view<View>(R.id.tvConfirm).performClick()
        idleFor(10)
    }

    private fun texts(screen: Activity, vararg ids: Int) = ids.joinToString(" ") { screen.findViewById<TextView>(it).text }

    /**
     * The label shown for each model type; anything else gives an empty string, so it matches no
     * row.
     */
    private fun label(item: Any?) = when (item) {
        is MaterialFirstTypeData -> item.class_name
        is MaterialSecondTypeData -> item.class_name
        is MaterialTypeData -> "${item.materiel_name}/${item.type_name}"
        else -> ""
    }

    private fun labels(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<*, *>).data.map(::label)

    /**
     * Finds the row by label and lays the list out at 1080 by 1920 so its holder exists. It fails
     * with the label when no row matches.
     */
    private fun row(rv: RecyclerView, label: String): View {
        val i = labels(rv).indexOf(label)
        check(i >= 0) { "no row $label" }
        rv.scrollToPosition(i)
        rv.measure(0, 0)
        rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }
}
