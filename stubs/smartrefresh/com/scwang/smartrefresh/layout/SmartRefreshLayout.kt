// Stand-in for SmartRefreshLayout 1.1.x: the pull-to-refresh / load-more layout around a
// RecyclerView, built on androidx SwipeRefreshLayout. Written for this project from its callers.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
// Aliased: inside this class the simple name OnRefreshListener is SwipeRefreshLayout's.
import com.scwang.smartrefresh.layout.listener.OnRefreshListener as RefreshListener

/**
 * SwipeRefreshLayout does the pull-down; its own listener is routed to the refresh listener set
 * here. Load-more fires when the RecyclerView child is scrolled (or dragged) at its end while
 * load-more is enabled (the default) and nothing is running. A refresh runs until finishRefresh(),
 * a load-more until finishLoadMore().
 *
 * Written in Kotlin so that SwipeRefreshLayout's setOnRefreshListener can be hidden from Kotlin
 * callers: with both overloads visible, `setOnRefreshListener { … }` is ambiguous.
 */
class SmartRefreshLayout(context: Context, attrs: AttributeSet?) : SwipeRefreshLayout(context, attrs), RefreshLayout {

    private var refreshListener: RefreshListener? = null

    private var loadMoreListener: OnLoadMoreListener? = null

    private var enableLoadMore = true

    private var loadingMore = false

    private var listenedList: RecyclerView? = null

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dy > 0) loadMoreAtEnd(recyclerView)
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) loadMoreAtEnd(recyclerView)
        }
    }

    init {
        super.setOnRefreshListener {
            val listener = refreshListener
            if (listener != null) listener.onRefresh(this) else isRefreshing = false
        }
    }

    fun setOnRefreshListener(listener: RefreshListener) {
        refreshListener = listener
    }

    /**
     * Kept working for Java callers (as a refresh listener that ignores the layout argument), but
     * hidden from Kotlin.
     */
    @Deprecated("Use setOnRefreshListener(OnRefreshListener)", level = DeprecationLevel.HIDDEN)
    override fun setOnRefreshListener(listener: OnRefreshListener?) {
        refreshListener = listener?.let { RefreshListener { _ -> it.onRefresh() } }
    }

    fun setOnRefreshLoadMoreListener(listener: OnRefreshLoadMoreListener) {
        refreshListener = listener
        loadMoreListener = listener
    }

    override fun setEnableLoadMore(enabled: Boolean) {
        enableLoadMore = enabled
    }

    /**
     * Shows the refresh and calls the refresh listener at once, only while neither a refresh nor
     * a load-more is running (a listener that calls it again from its own result does not loop).
     */
    override fun autoRefresh(): Boolean {
        if (isRefreshing || loadingMore) return false
        isRefreshing = true
        refreshListener?.onRefresh(this)
        return true
    }

    override fun finishRefresh() {
        isRefreshing = false
    }

    override fun finishLoadMore() {
        loadingMore = false
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        // Also runs for SwipeRefreshLayout's own spinner view, before this class's fields are set.
        if (child is RecyclerView && listenedList == null) {
            listenedList = child
            child.addOnScrollListener(scrollListener)
        }
    }

    private fun loadMoreAtEnd(recyclerView: RecyclerView) {
        val listener = loadMoreListener
        if (!enableLoadMore || listener == null || isRefreshing || loadingMore) return
        if (recyclerView.canScrollVertically(1)) return
        loadingMore = true
        listener.onLoadMore(this)
    }
}
