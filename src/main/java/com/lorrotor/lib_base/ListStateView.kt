package com.lorrotor.lib_base

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A new view with no parent each time, because the adapter adds it to its own empty-view container.
 */
private fun listStateView(context: Context, msg: String): View = TextView(context).apply {
    text = msg
    gravity = Gravity.CENTER
    val padding = (32 * resources.displayMetrics.density).toInt()
    setPadding(0, padding, 0, padding)
    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}

/**
 * The view an adapter shows for an empty list.
 */
fun RecyclerView.emptyListView(): View = listStateView(context, "暂无数据")

@JvmName("emptyListViewOf")
fun emptyListView(rv: RecyclerView): View = rv.emptyListView()

/**
 * The view an adapter shows when loading the list failed.
 */
fun RecyclerView.errorListView(): View = listStateView(context, "加载失败")

@JvmName("errorListViewOf")
fun errorListView(rv: RecyclerView): View = rv.errorListView()
