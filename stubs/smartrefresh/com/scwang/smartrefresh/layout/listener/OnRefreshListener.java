// Stand-in for SmartRefreshLayout 1.1.x: the refresh listener. Written for this project from
// its callers.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {

    /**
     * Called when a refresh starts, by a pull-down or by autoRefresh(); the receiver ends it with
     * finishRefresh().
     */
    void onRefresh(RefreshLayout refreshLayout);
}
