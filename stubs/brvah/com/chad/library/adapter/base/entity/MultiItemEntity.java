// Stand-in for BaseRecyclerViewAdapterHelper 2.x: the row-type interface read by
// BaseMultiItemQuickAdapter. Written for this project from its callers.
package com.chad.library.adapter.base.entity;

/**
 * A row that says which layout it needs.
 */
public interface MultiItemEntity {

    /**
     * The view type; BaseMultiItemQuickAdapter picks the layout registered for it.
     */
    int getItemType();
}
