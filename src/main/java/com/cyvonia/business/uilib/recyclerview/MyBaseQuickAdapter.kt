/*
 * Adds insert and remove calls to the quick adapter that take an index into the data list and
 * shift it past the header rows. When the data size afterwards is one after an insert, or zero
 * after a remove, it also requests a full refresh, because the empty or first item state may need
 * redrawing.
 */
package com.cyvonia.business.uilib.recyclerview

import android.support.annotation.IntRange
import android.support.annotation.LayoutRes

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

@SuppressWarnings("unused")
abstract class MyBaseQuickAdapter<T, K : BaseViewHolder> : BaseQuickAdapter<T, K> {

    constructor (@LayoutRes layoutResId: Int, data: List<out T>) : super(layoutResId, data as List<T>)

    /**
     * @description 通知列表在指定position插入了数据
     * @param position 数据在mData中的position(不包括headerView)
     */
    fun insertItem(@IntRange(from = 0) position: Int) {
        notifyItemInserted(position + headerLayoutCount)
        refreshIfSizeMatches(1)
    }

    /**
     * @description 通知列表指定position的数据已移除
     * @param position 数据在mData中的position(不包括headerView)
     */
    fun removeItem(@IntRange(from = 0) position: Int) {
        notifyItemRemoved(position + headerLayoutCount)
        refreshIfSizeMatches(0)
        // Asks every row from the removed slot onward to rebind, so the positions they show line
        // up after the shift.
        notifyItemRangeChanged(position + headerLayoutCount, mData.size - position - headerLayoutCount)
    }


    /**
     * @description 当adapter中条目的数量和传递过来的数量相同时，更新界面
     * @param expectedSize 预期的数量
     */
    private fun refreshIfSizeMatches(expectedSize: Int){
        // A null data list counts as size 0, so after a remove from a null list this still
        // refreshes.
        if (mData?.size ?: 0 == expectedSize) {
            notifyDataSetChanged()
        }
    }
}
