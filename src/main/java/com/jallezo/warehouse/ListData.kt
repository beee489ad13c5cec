package com.jallezo.warehouse

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lorrotor.lib_base.emptyListView
import com.lorrotor.lib_base.errorListView
import com.lorrotor.lib_base.toast
import com.lorrotor.lib_network.data.ApiResponse
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * Shows a whole list result: on success the rows replace the adapter's data (an empty list gets
 * the empty view); on failure the error view is set and the message toasted. The refresh always
 * finishes.
 */
fun <T> refreshListData(
    smartRefresh: SmartRefreshLayout,
    rv: RecyclerView,
    adapter: BaseQuickAdapter<T, *>,
    resp: ApiResponse<out List<T>?>
) {
    if (isSuccess(resp.code)) {
        val list = ArrayList<T>(resp.data ?: emptyList())
        adapter.setNewData(list)
        if (list.isEmpty()) adapter.setEmptyView(rv.emptyListView())
    } else {
        adapter.setEmptyView(rv.errorListView())
        rv.context.toast(resp.msg)
    }
    smartRefresh.finishRefresh()
}

/**
 * Shows one page of a paged list and returns the last page loaded, which the caller keeps and asks
 * page + 1 of on the next load-more. A successful refresh replaces the rows and returns 0; a
 * load-more that brings rows appends them and returns page + 1. An empty load-more or any failure
 * returns page unchanged, so the next load-more asks for the same page again.
 */
fun <T> loadListData(
    smartRefresh: SmartRefreshLayout,
    rv: RecyclerView,
    adapter: BaseQuickAdapter<T, *>,
    resp: ApiResponse<out List<T>?>,
    isRefresh: Boolean,
    page: Int
): Int {
    var lastPage = page
    if (isSuccess(resp.code)) {
        val list = ArrayList<T>(resp.data ?: emptyList())
        if (isRefresh) {
            adapter.setNewData(list)
            if (list.isEmpty()) adapter.setEmptyView(rv.emptyListView())
            lastPage = 0
        } else if (list.isNotEmpty()) {
            adapter.addData(list)
            lastPage = page + 1
        }
    } else {
        if (isRefresh) adapter.setEmptyView(rv.errorListView())
        rv.context.toast(resp.msg)
    }
    if (isRefresh) smartRefresh.finishRefresh() else smartRefresh.finishLoadMore()
    return lastPage
}
