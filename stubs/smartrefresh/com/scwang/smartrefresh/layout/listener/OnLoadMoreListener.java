// Stand-in for SmartRefreshLayout 1.1.x: the load-more listener. Written for this project from
// its callers.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {

    /**
     * Called when the list inside has been scrolled to its end; the receiver ends the load with
     * finishLoadMore().
     */
    void onLoadMore(RefreshLayout refreshLayout);
}
