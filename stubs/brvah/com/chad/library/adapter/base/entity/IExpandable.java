// Stand-in for BaseRecyclerViewAdapterHelper 2.x: the interface of a row that can show its
// sub items below it. Written for this project from its callers.
package com.chad.library.adapter.base.entity;

import java.util.List;

/**
 * A row whose sub items BaseQuickAdapter.expand inserts right below it and collapse removes.
 */
public interface IExpandable<T> {

    boolean isExpanded();

    void setExpanded(boolean expanded);

    /**
     * May be null when the row has no sub items.
     */
    List<T> getSubItems();

    /**
     * Depth in the tree, 0 for a top row.
     */
    int getLevel();
}
