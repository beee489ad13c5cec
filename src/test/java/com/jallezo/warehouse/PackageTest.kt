/*
 * Checks the package (套餐) list shared by InventoryActivity and StorageOutActivity, and content
 * editing in PackageAddActivity, against the stub server. A @Before step logs in, then tests seed
 * packages and stocked materials by posting straight to the API through newPackage() and stock().
 * They launch a screen and use loaded() to wait for a non-empty list that is not refreshing, then
 * tap rows and dialogs and wait for toasts. The checks cover adapter data and server state through
 * packageContent and stockNum. Rows are reached by scrolling to them and forcing layout in a
 * 1080×800 viewport.
 */
package com.jallezo.warehouse

import android.app.AlertDialog
import android.app.Dialog
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jallezo.warehouse.mvvm.model.InStorageListData
import com.jallezo.warehouse.mvvm.model.MaterialFirstTypeData
import com.jallezo.warehouse.mvvm.model.PackageFirstData
import com.jallezo.warehouse.mvvm.view.activity.InventoryActivity
import com.jallezo.warehouse.mvvm.view.activity.PackageAddActivity
import com.jallezo.warehouse.mvvm.view.activity.StorageOutActivity
import com.jallezo.warehouse.mvvm.view.fragment.tab.PackageListFragment
import com.lorrotor.lib_base.utils.SP
import com.lorrotor.lib_network.common.NetConstant
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.WarehouseServer

/** Packages (套餐): the list on the inventory and stock-out screens, and PackageAddActivity. */
class PackageTest : AppTest() {
    /**
     * Main account token set before each test; ok() and list() post with it.
     */
    private lateinit var token: String

    @Before
    fun login() {
        token = loginMain()
    }

    @Test
    fun createAndLoadMore() {
        // 20 fillers plus the new package make 21, one more than the 20-row first page checked
        // after the refresh.
        repeat(20) { ok("add_package", "package_name" to unique("填充")) }
        val rv = packages(launch<InventoryActivity>())
        val name = unique("套餐")
        (rv.parent.parent as View).findViewById<View>(R.id.btnNew).tap()
        dialog().enter(R.id.edtName, name, R.id.btnNew)
        idleUntil("created") { toast() == "新建套餐成功!" && rv.pkg().package_name == name }
        assertEquals("添加人: ${WarehouseServer.SEED_MOBILE}", rv.row(0).text(R.id.tvUser))
        // packageContent gives an empty map for a package with no content and null once no package
        // has that name.
        assertEquals(emptyMap<String, Int>(), server.packageContent(name))
        // Page 0 and page 1 ids from the server, the order the list must show after loading more.
        val ids = (0..1).flatMap { p -> list("package_list", "page" to p).map { it["id"].asInt } }
        // Runs a layout pass first so scrollBy has laid-out rows to move; scrolling past the end
        // loads page 1.
        rv.row(0)
        rv.scrollBy(0, 100000)
        idleUntil("next page") { rv.items.size > 20 }
        assertEquals(ids, rv.items.map { (it as PackageFirstData).id })
        // a refresh starts the paging again, so the next scroll brings the second page once more
        val refresh = rv.parent as SmartRefreshLayout
        refresh.autoRefresh()
        idleUntil("refreshed") { !refresh.isRefreshing && rv.items.size == 20 }
        rv.scrollBy(0, 100000)
        idleUntil("next page again") { rv.items.size > 20 }
        assertEquals(ids, rv.items.map { (it as PackageFirstData).id })
    }

    @Test
    fun renameOffersCurrentName() {
        val old = newPackage()
        val rv = packages(launch<InventoryActivity>())
        rv.row(0).tap(R.id.btnFix)
        // The rename dialog is prefilled with the current name.
        assertEquals(old, dialog().view<EditText>(R.id.edtName).text.toString())
        val name = unique("改名")
        dialog().enter(R.id.edtName, name, R.id.btnNew)
        idleUntil("renamed") { toast() == "套餐修改成功!" && rv.pkg().package_name == name }
        // Afterwards the old name no longer exists and the new one has empty content.
        assertEquals(listOf(null, emptyMap<String, Int>()), listOf(old, name).map { server.packageContent(it) })
    }

    @Test
    fun deleteAsksFirst() {
        val name = newPackage()
        val rv = packages(launch<InventoryActivity>())
        rv.row(0).tap(R.id.btnDelete)
        val ask = dialog() as AlertDialog
        assertEquals("是否删除该套餐?", ask.view<TextView>(android.R.id.message).text.toString())
        // The package still exists while the confirmation is open; only the positive button
        // deletes it.
        assertEquals(emptyMap<String, Int>(), server.packageContent(name))
        ask.getButton(AlertDialog.BUTTON_POSITIVE).tap()
        idleUntil("deleted") { toast() == "删除套餐成功!" && rv.pkg().package_name != name }
        assertNull(server.packageContent(name))
    }

    @Test
    fun editContent() {
        val name = newPackage()
        val (first, _, m) = stock(10, 20)
        val inventory = launch<InventoryActivity>()
        val pl = packages(inventory)
        pl.row(0).tap(R.id.btnAdd)
        val add = next<PackageAddActivity>(inventory)
        val rv = stockList(add)
        add.findViewById<View>(R.id.typeLayout).tap()
        val types = dialog()
        val rv1 = types.view<RecyclerView>(R.id.rvList_1)
        // Selects the new first-level class in the type dialog; confirming filters the stock list
        // to its two materials, newest first, so m is reversed.
        rv1.row(rv1.items.indexOfFirst { (it as MaterialFirstTypeData).class_name == first }).tap()
        types.view<View>(R.id.tvConfirm).tap()
        idleUntil("filtered") { rv.items.size == 2 }
        assertEquals(m.reversed(), rv.items.map { (it as InStorageListData).materiel_name })
        // Row index to quantity: row 1 (m[0]) gets 3 and then 5, which replaces the 3 rather than
        // adding to it; row 0 (m[1]) gets 4. The watch list therefore shows 5 and 4.
        for ((i, n) in listOf(1 to "3", 0 to "4", 1 to "5")) {
            rv.row(i).tap(R.id.tvAddPackage)
            dialog().enter(R.id.edtNum, n, R.id.btnAdd)
        }
        add.findViewById<View>(R.id.btnWatchAndAdd).tap()
        val watch = dialog()
        val rows = watch.view<RecyclerView>(R.id.dialog_rv)
        assertEquals(listOf("5", "4"), rows.texts(R.id.edtNum))
        rows.row(1).run { // 编辑, type, 确定 with no layout pass between
            findViewById<View>(R.id.tvNumEdt).performClick()
            findViewById<EditText>(R.id.edtNum).type("6")
            findViewById<View>(R.id.tvNumEdt).performClick()
        }
        // After m[1] is edited to 6 and m[0]'s row is deleted, the content submitted is just
        // {m[1]: 6}.
        rows.row(0).tap(R.id.btnDelete)
        watch.view<View>(R.id.tvAdd).tap()
        idleUntil("submitted") { toast() == "添加套餐成功!" }
        assertTrue(add.isFinishing)
        assertEquals(mapOf(m[1] to 6), server.packageContent(name))
        // refresh_package_list reloads the list; tapping the package shows and hides its content
        idleUntil("reloaded") { pl.pkg().package_detail?.size == 1 }
        val size = pl.items.size
        // Tapping a package inserts its detail rows into the same adapter (one here) and tapping
        // again removes them.
        pl.row(0).tap()
        assertEquals(size + 1, pl.items.size)
        assertEquals("套餐内需数量: 6", pl.row(1).text(R.id.tvNum))
        pl.row(0).tap()
        assertEquals(size, pl.items.size)
    }

    @Test
    fun packageOut() {
        val (_, storage, m) = stock(10, 20)
        // Quantities per package: 2 and 3, so 3 packages take 6 and 9, leaving 4 and 11.
        val name = newPackage(m[0] to 2, m[1] to 3)
        val rv = packages(launch<StorageOutActivity>())
        assertEquals(name, rv.pkg().package_name)
        rv.row(0).tap(R.id.btnOut)
        dialog().enter(R.id.edtNum, "3", R.id.btnOut)
        idleUntil("out") { toast() == "出库成功!" && rv.pkg().package_detail!![0].storage_num == 4 }
        assertEquals(listOf(4, 11), m.map { server.stockNum(storage, it) })
    }

    @Test
    fun refusals() {
        val (_, storage, m) = stock(5)
        newPackage()
        // Two packages, the newest first: row 0 holds 2 of m[0], row 1 is empty.
        newPackage(m[0] to 2)
        // a name is required
        val inventory = launch<InventoryActivity>()
        val pl = packages(inventory)
        (pl.parent.parent as View).findViewById<View>(R.id.btnNew).tap()
        val ask = dialog()
        // An empty name gives a toast and keeps the dialog open.
        ask.enter(R.id.edtName, "", R.id.btnNew)
        assertEquals("请输入套餐名称", toast())
        assertTrue(ask.isShowing)
        // a quantity of 0 or starting with 0 is not added
        pl.row(0).tap(R.id.btnAdd)
        val add = next<PackageAddActivity>(inventory)
        val rv = stockList(add)
        add.findViewById<EditText>(R.id.edtSearch).type(m[0])
        add.findViewById<View>(R.id.ivSearch).tap()
        idleUntil("found") { rv.items.map { (it as InStorageListData).materiel_name } == m }
        rv.row(0).tap(R.id.tvAddPackage)
        val qty = dialog()
        for (n in listOf("0", "05")) {
            // Clears recorded toasts so the second check cannot pass on the first attempt's toast.
            ShadowToast.reset()
            qty.enter(R.id.edtNum, n, R.id.btnAdd)
            assertEquals("请输入要添加至套餐的数量", toast())
        }
        assertTrue(qty.isShowing)
        add.findViewById<View>(R.id.btnWatchAndAdd).tap()
        val rows = dialog().view<RecyclerView>(R.id.dialog_rv)
        assertEquals(listOf("2"), rows.texts(R.id.edtNum))
        // stock-out: an empty package does nothing, the number is required, short stock is refused
        val out = packages(launch<StorageOutActivity>())
        // Counts the dialogs shown so far, so the assertion can show the empty package's out
        // button opens none.
        val shown = ShadowDialog.getShownDialogs().size
        out.row(1).tap(R.id.btnOut)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        out.row(0).tap(R.id.btnOut)
        val d = dialog()
        d.enter(R.id.edtNum, "", R.id.btnOut)
        assertEquals("请输入出库数量", toast())
        // 3 packages need 6 units and only 5 are stocked, so the server refuses and stock stays 5.
        d.enter(R.id.edtNum, "3", R.id.btnOut)
        idleUntil("refused") { toast()!!.startsWith("库存不足") }
        assertEquals(5, server.stockNum(storage, m[0]))
        // a refused refresh says so and stops spinning
        SP.getInstance(app).putValue(NetConstant.TOKEN, "stale")
        (out.parent as SmartRefreshLayout).autoRefresh()
        idleUntil("refresh refused") { toast() == "数据刷新失败，请重试！" }
        assertFalse((out.parent as SmartRefreshLayout).isRefreshing)
    }

    /** The list [find] gives, once a load has shown rows. */
    private fun loaded(find: () -> RecyclerView?): RecyclerView {
        var rv: RecyclerView? = null
        // find is re-run on each poll because the fragment view may not exist yet; the wait ends
        // only when rows are present and the refresh has finished.
        idleUntil("list") { rv = find(); rv?.run { items.isNotEmpty() && !(parent as SmartRefreshLayout).isRefreshing } == true }
        return rv!!
    }

    private fun packages(act: FragmentActivity) =
        loaded { act.supportFragmentManager.fragments.firstOrNull { it is PackageListFragment }?.view?.findViewById(R.id.rvList) }

    private fun stockList(add: PackageAddActivity) = loaded { add.findViewById(R.id.rvList) }

    /**
     * The adapter's backing list, which also holds expanded detail rows, so pkg() is only
     * meaningful at index 0.
     */
    private val RecyclerView.items get() = (adapter as BaseQuickAdapter<*, *>).data
    private fun RecyclerView.pkg() = items[0] as PackageFirstData

    /** Lays the list out with the row at [i] on screen and gives that row. */
    private fun RecyclerView.row(i: Int): View {
        // Scrolls, then measures and lays out at 1080×800 so a view holder exists for position i.
        scrollToPosition(i)
        measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 800)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun View.tap(id: Int = 0) {
        (if (id == 0) this else findViewById<View>(id)).performClick()
        // Runs pending main-looper work so click handlers and posted updates complete before the
        // next step.
        idleFor(1)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Lays out each row in turn to read the field from every item.
     */
    private fun RecyclerView.texts(id: Int) = items.indices.map { row(it).text(id) }

    private fun Dialog.enter(field: Int, text: String, button: Int) {
        view<EditText>(field).type(text)
        view<View>(button).tap()
    }

    private fun ok(path: String, vararg f: Pair<String, Any>) = data(post(path, token, *f))

    private fun list(path: String, vararg f: Pair<String, Any>) = post(path, token, *f)["data"].asJsonArray.map { it.asJsonObject }

    /** A new package whose content (material name to quantity) is set straight on the server. */
    private fun newPackage(vararg content: Pair<String, Int>): String {
        val name = unique("套餐")
        ok("add_package", "package_name" to name)
        // The content goes to page 0's first package, the newest, which is the one just added;
        // each id is that material's in_storage_list row id.
        if (content.isNotEmpty()) ok("add_package_content", "package_id" to list("package_list", "page" to 0)[0]["id"],
            "package_content" to content.joinToString(",", "[", "]") { (m, n) ->
                """{"id":${list("in_storage_list", "page" to 0, "materiel_name" to m)[0]["id"]},"num":$n}"""
            })
        return name
    }

    /** A new class pair and storage with one new material in stock per amount: (first class, storage, materials). */
    private fun stock(vararg amounts: Int): Triple<String, String, List<String>> {
        val first = unique("类")
        val storage = unique("库")
        fun tree() = list("load_in_storages_data").first { it["class_name"].asString == first }
        fun second() = tree()["second_class"].asJsonArray[0].asJsonObject
        // A first-level class with no parent, then one second-level class under it; second() takes
        // the only child.
        ok("add_materiel_class_and_type", "tag" to 0, "is_upper_class" to 1, "upper_class_id" to 0, "class_name" to first)
        val f = tree()["id"]
        ok("add_materiel_class_and_type", "tag" to 0, "is_upper_class" to 0, "upper_class_id" to f, "class_name" to unique("子类"))
        val s = second()["id"]
        ok("add_storage", "storage_name" to storage, "storage_address" to "一号路")
        return Triple(first, storage, amounts.map { n ->
            val m = unique("料")
            ok("add_materiel_class_and_type", "tag" to 1, "first_class" to f, "second_class" to s, "materiel_name" to m, "type_name" to "型")
            // The type id comes from the last type_info entry, the material just added, and is
            // stocked with n units and no alert.
            ok("in_storage", "first_class" to f, "second_class" to s, "type_id" to second()["type_info"].asJsonArray.last().asJsonObject["id"],
                "materiel_num" to n, "is_set_alert" to 0, "storage_id" to server.storage(storage)!!["id"]!!)
            m
        })
    }
}
