/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x's MultiItemEntity (that library is not served
 * here): an item that tells BaseMultiItemQuickAdapter which view type (and so which layout) it
 * is shown with.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
