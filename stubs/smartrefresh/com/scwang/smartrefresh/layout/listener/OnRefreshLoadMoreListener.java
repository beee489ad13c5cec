// Stand-in for SmartRefreshLayout 1.1.x: the listener for both refresh and load-more. Written
// for this project from its callers.
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
