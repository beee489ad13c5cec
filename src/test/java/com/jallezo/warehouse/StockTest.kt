/*
 * Exercises the stock list fragment StorageOutNewFragment against the test server, inside both
 * InventoryActivity and StorageOutActivity. Each test first seeds data through raw posts, in the
 * order tree, then storage, then stockIn, because stock-in needs the [first, second, material] ids
 * from tree and the id the server gave the storage name. The UI is then driven through helpers
 * that wait in sequence. stockTab waits until the first load ends, search waits until every row
 * matches the query, and open and pickTarget reach the row's out, transfer and storage-picker
 * dialogs. Results are checked both in the rows and in server.stockNum.
 */
package com.jallezo.warehouse

import android.app.Dialog
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.jallezo.warehouse.mvvm.model.InStorageListData
import com.jallezo.warehouse.mvvm.model.MaterialSecondTypeData
import com.jallezo.warehouse.mvvm.model.StorageInfoData
import com.jallezo.warehouse.mvvm.view.activity.InventoryActivity
import com.jallezo.warehouse.mvvm.view.activity.StorageOutActivity
import com.jallezo.warehouse.mvvm.view.fragment.tab.StorageOutNewFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Test

/** The stock list with search and class filter, load-more, stock-out, transfer, the inventory screen. */
class StockTest : AppTest() {

    /**
     * Both seeded materials start with p, so one search finds both. shows() expects 乙 above 甲, so
     * this test also pins the list order. The asserted lists assume no other material starts with
     * p.
     */
    @Test
    fun inventoryListSearchAndClassFilter() {
        val token = loginMain()
        val p = unique("件")
        // The two second classes share one first class, so filtering by the first class alone
        // shows both materials, and adding a second class narrows the list to one.
        val (first, a, b) = listOf(unique("五金"), unique("甲类"), unique("乙类"))
        val s = storage(token, unique("仓库"))
        stockIn(token, tree(token, first, a, "${p}甲").getValue("${p}甲"), s, 5)
        stockIn(token, tree(token, first, b, "${p}乙").getValue("${p}乙"), s, 6)
        val frag = stockTab(launch<InventoryActivity>())
        val v = frag.requireView()
        // Here the search is fired by the keyboard's search action. The test's last step repeats
        // it with the search icon, so both triggers are covered.
        v.findViewById<EditText>(R.id.edtSearch).apply { type(p) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val rv = shows(frag, "${p}乙", "${p}甲")
        val row = rv.row(0)
        // The row texts are checked in this order: model (material name plus the fixed model 型号
        // from tree), first class, second class, storage, stock and operator.
        assertEquals(listOf("型号: ${p}乙/型号", "一级分类: $first", "二级分类: $b", "所在仓库: $s", "库存: 6", "操作人员: 13800000000"),
            listOf(R.id.tv3, R.id.tv4, R.id.tvCall, R.id.tvStorageName, R.id.tvStorageNum, R.id.tvUser).map { row.findViewById<TextView>(it).text.toString() })
        // On the inventory screen the out/transfer buttons stay hidden. open() asserts that they
        // are visible on StorageOutActivity.
        assertEquals(View.GONE, row.findViewById<View>(R.id.btnOutLayout).visibility)

        filter(frag, first, a)
        shows(frag, "${p}甲")
        assertEquals(a, v.findViewById<TextView>(R.id.tvType2).text.toString())
        // Clearing the second class brings back both rows of the first class and resets the label
        // to its placeholder.
        filter(frag, first, null)
        shows(frag, "${p}乙", "${p}甲")
        assertEquals("(二级分类)", v.findViewById<TextView>(R.id.tvType2).text.toString())

        v.findViewById<EditText>(R.id.edtSearch).type("${p}甲")
        v.findViewById<View>(R.id.ivSearch).performClick()
        shows(frag, "${p}甲")
    }

    @Test
    fun loadMoreOfSecondPage() {
        val token = loginMain()
        val p = unique("批")
        val s = storage(token, unique("仓库"))
        // 21 materials is one more than the 20-row first page awaited below, so exactly one row
        // has to arrive with the second page.
        tree(token, unique("五金"), unique("紧固件"), *Array(21) { "$p-$it" }).values.forEach { stockIn(token, it, s, 1) }
        val frag = search(launch<StorageOutActivity>(), p)
        val rv = frag.requireView().findViewById<RecyclerView>(R.id.rvList)
        idleUntil("first page") { rv.data<InStorageListData>().size == 20 }
        rv.row(0)
        rv.scrollBy(0, 100_000)
        idleUntil("second page") { rv.data<InStorageListData>().size == 21 }
        // The set of distinct names has 21 members, which shows the second page appended a new row
        // instead of repeating one from the first page.
        assertEquals(21, rv.data<InStorageListData>().map { it.materiel_name }.toSet().size)
        rv.scrollBy(0, 100_000) // past the last page: no row may come twice
        // Real sleeps are interleaved with idling so that any late load-more has time to land. The
        // count must still be 21 afterwards.
        repeat(40) { idleFor(25); Thread.sleep(25) }
        assertEquals(21, rv.data<InStorageListData>().size)
    }

    @Test
    fun stockOut() {
        val token = loginMain()
        val m = unique("螺丝")
        val s = storage(token, unique("仓库"))
        // A single storage holds 10, so taking out 3 must leave 7, both in the row and on the
        // server.
        stocked(token, m, s to 10)
        val frag = search(launch<StorageOutActivity>(), m)
        val d = open(frag, 0, R.id.tvOutStorage)
        // Stock-out has no target storage, so its storage field is hidden. Transfer uses that
        // field through pickTarget.
        assertEquals(View.GONE, d.view<View>(R.id.tvSelectStorage).visibility)
        d.view<EditText>(R.id.edtNum).type("3")
        d.view<EditText>(R.id.edtRemark).type("领用")
        d.view<View>(R.id.btnOut).performClick()
        // The test waits for both the toast and the reloaded number, because the list only shows 7
        // after it reloads.
        idleUntil("stock-out") { toast() == "出库成功" && nums(frag) == listOf(7) }
        assertEquals(7, server.stockNum(s, m))
    }

    @Test
    fun transfer() {
        val token = loginMain()
        val m = unique("螺母")
        val (s1, s2) = listOf(storage(token, unique("仓库")), storage(token, unique("仓库")))
        stocked(token, m, s1 to 10, s2 to 2)
        val frag = search(launch<StorageOutActivity>(), m)
        // The order of rows across storages is not fixed, so the source row is found by its
        // storage name.
        val d = open(frag, frag.rows().indexOfFirst { it.storage_name == s1 }, R.id.tvTransfers)
        pickTarget(d, s2)
        d.view<EditText>(R.id.edtNum).type("4")
        d.view<View>(R.id.btnOut).performClick()
        // The stocks start at 10 in s1 and 2 in s2. Moving 4 from s1 to s2 makes both 6, so the
        // numbers read [6, 6] whatever the row order.
        idleUntil("transfer") { toast() == "调拨成功" && nums(frag) == listOf(6, 6) }
        assertEquals(6, server.stockNum(s1, m))
        assertEquals(6, server.stockNum(s2, m))
    }

    @Test
    fun outAndTransferRefusals() {
        val token = loginMain()
        val m = unique("垫片")
        val (s1, s2) = listOf(storage(token, unique("仓库")), storage(token, unique("仓库")))
        stocked(token, m, s1 to 5)
        val frag = search(launch<StorageOutActivity>(), m)
        // Each try types into the same dialog, which stays open after a refusal, so the tries
        // build on one another in sequence.
        fun refused(d: Dialog, num: String, msg: String) {
            d.view<EditText>(R.id.edtNum).type(num)
            d.view<View>(R.id.btnOut).performClick()
            idleUntil(msg) { toast() == msg }
        }
        val out = open(frag, 0, R.id.tvOutStorage)
        refused(out, "", "请输入出库数量")
        // Asking for 6 against a stock of 5 is refused, and the message quotes the current stock.
        refused(out, "6", "库存不足，当前库存5")
        val move = open(frag, 0, R.id.tvTransfers)
        // A valid quantity with no target storage picked is refused because the target is missing.
        refused(move, "1", "请选择调拨仓库")
        pickTarget(move, s2)
        refused(move, "", "请输入调拨数量")
        refused(move, "6", "库存不足，当前库存5")
        // After every refusal nothing has moved. s1 still holds 5, and s2 has no record of m at
        // all, so stockNum gives null rather than 0.
        assertEquals(5, server.stockNum(s1, m))
        assertEquals(null, server.stockNum(s2, m))
    }

    /**
     * Both screens host this fragment. It waits for the fragment to attach, then for the first
     * load to end with a shown, non-empty list, so later searches start from a settled state.
     */
    private fun stockTab(screen: AppCompatActivity): StorageOutNewFragment {
        idleUntil("stock tab") { screen.supportFragmentManager.fragments.any { it is StorageOutNewFragment } }
        val frag = screen.supportFragmentManager.fragments.first { it is StorageOutNewFragment } as StorageOutNewFragment
        val refresh = frag.requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        idleUntil("first load") { refresh.isShown && !refresh.isRefreshing && frag.storageList.isNotEmpty() }
        return frag
    }

    /**
     * The wait requires every row to start with name, because a plain non-empty check would
     * already pass on the rows from the first load.
     */
    private fun search(screen: AppCompatActivity, name: String) = stockTab(screen).also {
        it.requireView().findViewById<EditText>(R.id.edtSearch).type(name)
        it.requireView().findViewById<View>(R.id.ivSearch).performClick()
        val refresh = it.requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
        idleUntil("search") { !refresh.isRefreshing && it.rows().isNotEmpty() && it.rows().all { r -> r.materiel_name.startsWith(name) } }
    }

    private fun StorageOutNewFragment.rows() = requireView().findViewById<RecyclerView>(R.id.rvList).data<InStorageListData>()

    /** Waits until the list holds these materials, in this order. */
    private fun shows(frag: StorageOutNewFragment, vararg names: String): RecyclerView {
        idleUntil(names.joinToString()) { frag.rows().map { it.materiel_name } == names.toList() }
        return frag.requireView().findViewById(R.id.rvList)
    }

    private fun nums(frag: StorageOutNewFragment) = frag.rows().map { it.storage_num }

    /** Taps [button] on row [i] and returns the out/transfer dialog. */
    private fun open(frag: StorageOutNewFragment, i: Int, button: Int): Dialog {
        val row = frag.requireView().findViewById<RecyclerView>(R.id.rvList).row(i)
        // This fails early if the row's buttons are hidden, as they are on the inventory screen.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.btnOutLayout).visibility)
        row.findViewById<View>(button).performClick()
        return dialog()
    }

    private fun pickTarget(d: Dialog, storage: String) {
        d.view<View>(R.id.tvSelectStorage).performClick()
        // The storage picker opens as a second dialog over the out dialog. The wait ends once
        // dialog() returns something other than d.
        idleUntil("storage picker") { dialog() != d }
        val rv = dialog().view<RecyclerView>(R.id.dialog_rv)
        rv.tap<StorageInfoData> { it.storage_name == storage }
        // Picking a storage writes its name back into the transfer dialog's field.
        assertEquals(storage, d.view<TextView>(R.id.tvSelectStorage).text.toString())
    }

    /**
     * The class dialog opens from the type layout. If second is null, it is confirmed with only
     * the first class picked.
     */
    private fun filter(frag: StorageOutNewFragment, first: String, second: String?) =
        pickClass(frag.requireView().findViewById(R.id.typeLayout), first) {
            if (second != null) view<RecyclerView>(R.id.rvList_2).tap<MaterialSecondTypeData> { it.class_name == second }
        }

    /**
     * This returns the name, not an id. stockIn looks the id up later through
     * server.storage(name).
     */
    private fun storage(token: String, name: String) =
        name.also { data(post("add_storage", token, "storage_name" to it, "storage_address" to "路")) }

    /**
     * ids is [first, second, material] as returned by tree. The alert flag is 0, so no warning
     * count is sent.
     */
    private fun stockIn(token: String, ids: List<Int>, storage: String, num: Int) = data(post("in_storage", token,
        "first_class" to ids[0], "second_class" to ids[1], "type_id" to ids[2], "materiel_num" to num, "is_set_alert" to 0, "storage_id" to server.storage(storage)!!["id"]!!))

    /** Material [m] in a new class pair, stocked into each storage with its quantity. */
    private fun stocked(token: String, m: String, vararg at: Pair<String, Int>) =
        tree(token, unique("五金"), unique("紧固件"), m).getValue(m).let { ids -> at.forEach { stockIn(token, ids, it.first, it.second) } }

    /** A second class (under [first], made if new) with its materials (model "型号"): material name -> [first, second, material] ids. */
    private fun tree(token: String, first: String, second: String, vararg mats: String): Map<String, List<Int>> {
        // Classes are looked up again after every post, because the server assigns the ids and the
        // only way to read them is load_in_storages_data.
        fun f() = post("load_in_storages_data", token)["data"].asJsonArray.map { it.asJsonObject }.firstOrNull { it["class_name"].asString == first }
        fun s() = f()!!["second_class"].asJsonArray.map { it.asJsonObject }.first { it["class_name"].asString == second }
        // The first class is created only when it is missing, which lets two tree calls place
        // their second classes under one first class.
        if (f() == null) data(post("add_materiel_class_and_type", token, "tag" to 0, "is_upper_class" to 1, "upper_class_id" to 0, "class_name" to first))
        val fid = f()!!["id"].asInt
        data(post("add_materiel_class_and_type", token, "tag" to 0, "is_upper_class" to 0, "upper_class_id" to fid, "class_name" to second))
        val sid = s()["id"].asInt
        mats.forEach {
            data(post("add_materiel_class_and_type", token, "tag" to 1, "first_class" to fid, "second_class" to sid, "materiel_name" to it, "type_name" to "型号"))
        }
        // The map covers every material under the second class, not only mats, so callers take ids
        // with getValue for a name they passed.
        return s()["type_info"].asJsonArray.map { it.asJsonObject }.associate { it["materiel_name"].asString to listOf(fid, sid, it["id"].asInt) }
    }
}
