// Stand-in for SmartRefreshLayout 1.1.x: the interface of the refresh layout that the refresh
// and load-more listeners receive. Written for this project from its callers.
package com.scwang.smartrefresh.layout.api;

/**
 * The calls the screens make on their refresh layout.
 */
public interface RefreshLayout {

    /**
     * Shows the refresh and calls the refresh listener, only while neither a refresh nor a
     * load-more is running. Returns whether it started one.
     */
    boolean autoRefresh();

    void finishRefresh();

    void finishLoadMore();

    void setEnableLoadMore(boolean enabled);
}
