/*
 * Checks the operation records screen against the stub warehouse server. Each test first seeds
 * records by posting straight to the API, mostly through stock(), which builds a class pair, a
 * material and two storages and then stocks the material in. It then opens
 * OperationRecordsActivity on a tab and waits for that tab's list to finish refreshing. Finally it
 * compares each entry's type code and the row's rendered text with what the posts should produce.
 * Row views come from forcing a measure and layout on the RecyclerView, and date pickers and
 * toasts are read through Robolectric shadows.
 */
package com.jallezo.warehouse

import android.app.DatePickerDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.JsonElement
import com.jallezo.warehouse.mvvm.model.CommonHistoryLogData
import com.jallezo.warehouse.mvvm.model.PackageHistoryLogData
import com.jallezo.warehouse.mvvm.view.activity.OperationRecordsActivity
import com.jallezo.warehouse.mvvm.view.adapter.OperationRecordsAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import stubs.server.WarehouseServer
import java.time.LocalDate

class OperationRecordsTest : AppTest() {

    /**
     * Maps a day offset to an ISO date string, so day(-1) is yesterday as yyyy-MM-dd; this matches
     * the picker field text and the row times once shown() strips the clock part.
     */
    private val day = { d: Long -> LocalDate.now().plusDays(d).toString() }
    /**
     * Common tail of every expected row text: operation time cut to today's date and the seeded
     * main account as operator, so every assertion assumes records made today by that account.
     */
    private val end = "|操作时间: ${day(0)}|操作人: ${WarehouseServer.SEED_MOBILE}"

    /**
     * Results of stock(). cls is the expected name/type and class-path text, row is the
     * in_storage_list id that out_storage, change_storage and package content refer to, and ids
     * stocks more of the same material.
     */
    private class Stock(val name: String, val cls: String, val from: String, val to: String, val row: Int, val ids: Array<Pair<String, Any>>)

    /**
     * Finds the first object in a JSON array whose string field equals value; first() throws when
     * nothing matches, so a missing record fails right there.
     */
    private fun named(list: JsonElement, key: String, value: String) =
        list.asJsonArray.map { it.asJsonObject }.first { it[key].asString == value }

    /**
     * Storage id by name from the stub server; the !! fails at once on an unknown name.
     */
    private fun sid(storage: String) = server.storage(storage)!!["id"]!!

    /** A new material with [num] stocked into a new storage, and a second storage. */
    private fun stock(token: String, num: Int): Stock {
        // Every created name goes through unique() so named() lookups match only this test's data.
        val (name, first, second, from, to) = listOf("物料", "一级", "二级", "仓库", "仓库").map { unique(it) }
        // As used here, tag 0 adds a class (is_upper_class 1 for first level, 0 for a child of
        // upper_class_id) and tag 1 adds a material type under both classes.
        fun add(vararg f: Pair<String, Any>) = data(post("add_materiel_class_and_type", token, *f))
        // tree and sec re-fetch the class tree on every call because each new id only exists after
        // the previous post.
        fun tree() = named(post("load_in_storages_data", token)["data"], "class_name", first)
        fun sec() = named(tree()["second_class"], "class_name", second)
        add("tag" to 0, "is_upper_class" to 1, "class_name" to first)
        // The order matters: the second class needs f, and the material type needs both f and s.
        val f = tree()["id"].asInt
        add("tag" to 0, "is_upper_class" to 0, "upper_class_id" to f, "class_name" to second)
        val s = sec()["id"].asInt
        add("tag" to 1, "first_class" to f, "second_class" to s, "materiel_name" to name, "type_name" to "型号")
        val t = named(sec()["type_info"], "materiel_name", name)["id"].asInt
        listOf(from, to).forEach { data(post("add_storage", token, "storage_name" to it, "storage_address" to "地址")) }
        val ids = arrayOf<Pair<String, Any>>("first_class" to f, "second_class" to s, "type_id" to t)
        // Stocks num units into the first storage; the next line then reads that stock row's id
        // from in_storage_list page 0 filtered by the material name.
        data(post("in_storage", token, *ids, "materiel_num" to num, "storage_id" to sid(from)))
        val row = named(post("in_storage_list", token, "page" to 0, "materiel_name" to name)["data"], "materiel_name", name)
        return Stock(name, "商品名称/型号: $name/型号|商品类型: $first/$second", from, to, row["id"].asInt, ids)
    }

    /**
     * The position extra picks the starting tab; the first test checks that tab 3 ends up
     * selected.
     */
    private fun open(tab: Int): OperationRecordsActivity = launch(Intent().putExtra("position", tab))

    /** The fragment of tab [i], once its list has loaded. */
    private fun OperationRecordsActivity.tab(i: Int): Fragment =
        (findViewById<ViewPager>(R.id.vp).adapter as FragmentPagerAdapter).getItem(i).also { it.loaded() }

    /**
     * Null until the fragment has a view, so loaded() (null != false) keeps waiting until the view
     * exists and its refresh has ended.
     */
    private val Fragment.refresh get() = view?.findViewById<SmartRefreshLayout>(R.id.smartRefresh)
    private fun Fragment.loaded() = idleUntil("records") { refresh?.isRefreshing == false }
    private val Fragment.rv get() = requireView().findViewById<RecyclerView>(R.id.rvList)
    private val Fragment.logs get() = (rv.adapter as OperationRecordsAdapter).data
    /**
     * Entries are either CommonHistoryLogData or PackageHistoryLogData; name and type read the
     * matching field, and any other class throws ClassCastException.
     */
    private val MultiItemEntity.name get() = (this as? CommonHistoryLogData)?.materiel_name ?: (this as PackageHistoryLogData).package_name
    private val MultiItemEntity.type get() = (this as? CommonHistoryLogData)?.type ?: (this as PackageHistoryLogData).type
    private fun Fragment.types(name: String) = logs.filter { it.name == name }.map { it.type }
    /**
     * Uses the first entry with both name and type; when none exists indexOfFirst gives -1 and
     * rowAt's !! fails.
     */
    private fun Fragment.row(name: String, type: Int) = rowAt(logs.indexOfFirst { it.name == name && it.type == type })

    /**
     * Lays the list out at 60000×60000 px so every row of the loaded page gets a view holder
     * without scrolling; otherwise rows never laid out have no holder.
     */
    private fun Fragment.rowAt(i: Int): View {
        val spec = View.MeasureSpec.makeMeasureSpec(60000, View.MeasureSpec.EXACTLY)
        rv.measure(spec, spec)
        rv.layout(0, 0, 60000, 60000)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** The row's visible texts in order ("撤销" where undo is offered), times cut to their date. */
    private fun View.shown(): String = if (this is ViewGroup) (0 until childCount).map { getChildAt(it).shown() }
        .filter { it.isNotEmpty() }.joinToString("|")
    else if (visibility == View.VISIBLE) (this as TextView).text.replace(Regex(" \\d\\d:\\d\\d:\\d\\d"), "") else ""

    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /** Picks today + [days] in the date picker behind [id] (null: cancel), waits for the reload. */
    private fun Fragment.pick(id: Int, days: Long?): String {
        // Clicking the time field opens the picker; this waits until the latest dialog is a
        // DatePickerDialog that is showing.
        requireView().findViewById<View>(id).performClick()
        idleUntil("picker") { ShadowDialog.getLatestDialog().let { it is DatePickerDialog && it.isShowing } }
        val picker = dialog() as DatePickerDialog
        // DatePicker months start at 0, so a March date is set as month 2.
        days?.let { LocalDate.now().plusDays(it).run { picker.updateDate(year, monthValue - 1, dayOfMonth) } }
        // Passing null presses cancel, which per dateRangeLeavesEntryOut resets the start field to
        // its prompt "请选择开始时间" and reloads without that bound.
        picker.getButton(if (days == null) BUTTON_NEGATIVE else BUTTON_POSITIVE).performClick()
        // Choosing a date reloads the list; wait for it so the field text and entries both reflect
        // the choice.
        loaded()
        return text(id)
    }

    private fun Fragment.undo(name: String, type: Int) {
        // Common and package rows use different undo button ids, so whichever one the row has is
        // clicked; the success toast is awaited, then the reload.
        row(name, type).run { findViewById(R.id.btnUndoCommon) ?: findViewById<View>(R.id.btnUndoPackage) }.performClick()
        idleUntil("undo") { toast() == "撤销成功!" }
        loaded()
    }

    @Test
    fun stockInOutAndTransferShowOnTheirTabs() {
        val token = loginMain()
        val s = stock(token, 30)
        // 30 in minus 20 single outs leaves 10 in the first storage; the transfer then moves 3 to
        // the second one.
        repeat(20) { data(post("out_storage", token, "id" to s.row, "storage_num" to 1)) }
        data(post("change_storage", token, "id" to s.row, "new_storage_id" to sid(s.to), "num" to 3))

        val a = open(3)
        assertEquals(3, a.findViewById<ViewPager>(R.id.vp).currentItem)
        val (inTab, outTab, moveTab) = listOf(1, 2, 3).map { a.tab(it) }
        assertEquals(listOf(0), inTab.types(s.name))
        // The row's 库存 value is the stock after that operation: 30 for the stock-in, even though
        // the first storage later holds 7.
        assertEquals("状态: 入库|撤销|${s.cls}|操作数量: 30|当前仓库: ${s.from}|库存: 30$end", inTab.row(s.name, 0).shown())
        assertEquals(List(20) { 2 }, outTab.types(s.name))
        // The list is newest first, so the first out entry is the 20th out, showing 库存 10.
        assertEquals("状态: 出库|撤销|${s.cls}|操作数量: 1|当前仓库: ${s.from}|库存: 10$end", outTab.row(s.name, 2).shown())
        assertEquals(listOf(6), moveTab.types(s.name))
        assertEquals("状态: 调拨|撤销|${s.cls}|操作数量: 3|当前仓库: ${s.to}|原属仓库: ${s.from}|库存: 3$end",
            moveTab.row(s.name, 6).shown())

        // "all" shows 20 entries; scrolling to the end loads the next page with the stock-in
        val all = a.tab(0)
        // The first page holds 20 entries: the transfer plus the 19 newest outs. The oldest out
        // and the stock-in follow on page two, making 22.
        assertEquals(listOf(6) + List(19) { 2 }, all.types(s.name))
        // 1 shl 20 = 1048576 px scrolls far past the end, which triggers load-more.
        all.rv.scrollBy(0, 1 shl 20)
        idleUntil("load more") { all.types(s.name).size == 22 }
        assertEquals(listOf(6) + List(20) { 2 } + 0, all.types(s.name))
    }

    @Test
    fun dateRangeLeavesEntryOut() {
        val s = stock(loginMain(), 5)
        val f = open(1).tab(1)
        // Both date bounds default to today, so today's stock-in shows; moving the start to
        // tomorrow or the end to yesterday hides it.
        assertEquals(day(0) to day(0), f.text(R.id.tvStartTime) to f.text(R.id.tvEndTime))
        assertEquals(listOf(0), f.types(s.name))
        assertEquals(day(1), f.pick(R.id.tvStartTime, 1))
        assertEquals(listOf<Int>(), f.types(s.name))
        assertEquals("请选择开始时间", f.pick(R.id.tvStartTime, null))
        assertEquals(listOf(0), f.types(s.name))
        assertEquals(day(-1), f.pick(R.id.tvEndTime, -1))
        assertEquals(listOf<Int>(), f.types(s.name))
    }

    @Test
    fun undoStockOutRestoresStock() {
        val token = loginMain()
        val s = stock(token, 10)
        // Taking 4 out of 10 leaves 6; the undo must bring the server back to 10.
        data(post("out_storage", token, "id" to s.row, "storage_num" to 4))
        val a = open(2)
        val out = a.tab(2)
        out.undo(s.name, 2)
        assertEquals(10, server.stockNum(s.from, s.name))
        assertEquals(listOf<Int>(), out.types(s.name))

        val undone = a.tab(5)
        // Refreshes tab 5 and waits, so its list is read after the undo has gone through; the
        // undone entry has type 8, no 撤销, and still shows 库存 6.
        undone.refresh!!.autoRefresh()
        undone.loaded()
        assertEquals("状态: 出库(已撤销)|${s.cls}|操作数量: 4|当前仓库: ${s.from}|库存: 6$end", undone.row(s.name, 8).shown())
    }

    @Test
    fun undoPackageStockOutRestoresStock() {
        val token = loginMain()
        val s = stock(token, 10)
        val p = newPackage(token, s)
        // The package holds 2 of the material, so 3 packages take 6 out of 10, leaving 4.
        data(post("out_package", token, "id" to p.second, "num" to 3))
        assertEquals(4, server.stockNum(s.from, s.name))

        val f = open(4).tab(4)
        // Newest first: package out (3), content set (5), package created (4); after the undo the
        // out entry becomes type 10 without 撤销.
        assertEquals(listOf(3, 5, 4), f.types(p.first))
        assertEquals("状态: 套餐出库|撤销|套餐名称: ${p.first}|操作数量: 3$end", f.row(p.first, 3).shown())
        f.undo(p.first, 3)
        assertEquals(10, server.stockNum(s.from, s.name))
        assertEquals(listOf(10, 5, 4), f.types(p.first))
        assertEquals("状态: 套餐出库(已撤销)|套餐名称: ${p.first}|操作数量: 3$end", f.row(p.first, 10).shown())
    }

    /** A package holding 2 of the stock row a package; its name and id. */
    private fun newPackage(token: String, s: Stock): Pair<String, Int> {
        val p = unique("套餐")
        data(post("add_package", token, "package_name" to p))
        val id = named(post("package_list", token, "page" to 0)["data"], "package_name", p)["id"].asInt
        // package_content is a JSON array string of {id: in-storage row id, num per package}.
        data(post("add_package_content", token, "package_id" to id, "package_content" to "[{\"id\":${s.row},\"num\":2}]"))
        return p to id
    }

    /** Undo shows only on the caller's own live entries of types 0, 1, 2, 6 and 3. */
    @Test
    fun undoOfferedOnOwnLiveUndoableEntriesOnly() {
        // Builds one record of each kind, and the assertions below check which ones get 撤销.
        val token = loginMain()
        val s = stock(token, 20)
        val sub = unique("子账号")
        newSubAccount(token, sub)
        // Logs in as the new sub-account so its stock-out is recorded under another operator.
        val subToken = data(post("login", null, "username" to sub, "password" to WarehouseServer.DEFAULT_PASSWORD,
            "login_type" to "user", "devices" to 2))["token"].asString
        // A second stock-in of the same material, recorded as type 1 per the assertion below.
        data(post("in_storage", token, *s.ids, "materiel_num" to 5, "storage_id" to sid(s.from)))
        data(post("out_storage", token, "id" to s.row, "storage_num" to 1))
        data(post("out_storage", subToken, "id" to s.row, "storage_num" to 2))
        data(post("change_storage", token, "id" to s.row, "new_storage_id" to sid(s.to), "num" to 3))
        val gone = unique("仓库")
        data(post("add_storage", token, "storage_name" to gone, "storage_address" to "地址"))
        data(post("in_storage", token, *s.ids, "materiel_num" to 4, "storage_id" to sid(gone)))
        // Deleting the storage that received 4 leaves that stock-in entry (0/4) with no undo.
        data(post("delete_storage", token, "storage_id" to sid(gone)))
        val (p, pid) = newPackage(token, s)
        data(post("out_package", token, "id" to pid, "num" to 1))

        // shown pairs each matching entry's "type/oprate_num" (null for package entries) with
        // whether its row text contains "|撤销|".
        val a = open(0)
        val shown = { f: Fragment, name: String ->
            f.logs.indices.filter { f.logs[it].name == name }.map { i ->
                f.logs[i].run { "$type/${(this as? CommonHistoryLogData)?.oprate_num}" } to f.rowAt(i).shown().contains("|撤销|")
            }
        }
        // type/quantity: voided in, own transfer, another account's out, own out, own in twice
        assertEquals(listOf("0/4" to false, "6/3" to true, "2/2" to false, "2/1" to true, "1/5" to true, "0/20" to true),
            shown(a.tab(0), s.name))
        // own package out, content set, new package
        assertEquals(listOf("3/null" to true, "5/null" to false, "4/null" to false), shown(a.tab(4), p))
    }
}
