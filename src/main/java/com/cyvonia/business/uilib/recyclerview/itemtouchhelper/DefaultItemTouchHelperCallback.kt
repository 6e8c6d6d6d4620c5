/*
 * Supplies the touch rules for a RecyclerView driven by ItemTouchHelper. It picks drag and swipe
 * directions from the layout manager's type and orientation. It passes moves and swipes to
 * replaceable lambdas as adapter positions. Long-press drag and swipe are both gated by flags that
 * start false. The move lambda's Boolean result decides whether the helper accepts the move.
 */
package com.cyvonia.business.uilib.recyclerview.itemtouchhelper

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

import com.cyvonia.business.uilib.util.LogUtils

@SuppressWarnings("unused")
class DefaultItemTouchHelperCallback : ItemTouchHelper.Callback() {
    val tag = "DefaultItemTouchHelpCallback"
    /**
     * Both flags start false, so the helper neither starts a drag on long press nor swipes until
     * enabled.
     */
    private var longPressDragEnabled = false
    private var swipeEnabled = false
    /**
     * The default swipe handler only logs the swiped position.
     */
    private var onSwipedListener: (position: Int) -> Unit = { pos -> LogUtils.debug(tag, "onSwiped", pos) }
    /**
     * The default move handler logs and returns true, so every move is accepted.
     */
    private var onMoveListener: (srcPosition: Int, targetPosition: Int) -> Boolean = { src, target ->
        LogUtils.debug(tag, "onMove", src, target)
        true
    }

    /**
     * @description set the listener of item moved
     */
    fun setOnMoveListener(listener: (srcPosition: Int,
                                          targetPosition: Int) -> Boolean) {
        this.onMoveListener = listener
    }

    /**
     * @description enable or disable longPressDrag
     */
    fun setLongPressDragEnabled(enable: Boolean) {
        this.longPressDragEnabled = enable
    }


    /**
     * @description is longPressDrag enabled
     * @return enabled or not
     * */
    override fun isLongPressDragEnabled(): Boolean = this.longPressDragEnabled


    /**
     * @description is item view swipe enabled
     * @return enabled or not
     * */
    override fun isItemViewSwipeEnabled(): Boolean = this.swipeEnabled

    /**
     * @description get the movement flags
     * */
    override fun getMovementFlags(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?): Int {
        // Both start at 0, so a missing RecyclerView or an unrecognised layout manager gives flags
        // that allow no drag and no swipe.
        var dragFlags = 0
        var swipeFlags = 0
        recyclerView?.run {
            val layoutManager = this.layoutManager
            when (layoutManager) {
                is GridLayoutManager -> {
                    // Grids drag in all four directions but never swipe.
                    swipeFlags = 0
                    dragFlags = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.UP or ItemTouchHelper.DOWN
                }
                is LinearLayoutManager -> {
                    when (layoutManager.orientation) {
                        RecyclerView.HORIZONTAL -> {
                            // Swipes run across the scroll axis and drags along it. A horizontal
                            // list therefore swipes up or down and drags left or right.
                            swipeFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
                            dragFlags = ItemTouchHelper.RIGHT or ItemTouchHelper.LEFT
                        }

                        RecyclerView.VERTICAL -> {
                            swipeFlags = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                            dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
                        }
                    }
                }
            }
        }
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
    }


    /**
     * A move is accepted only when both holders exist and the listener returns true. Its positions
     * come from adapterPosition, so they ignore any layout offset.
     */
    override fun onMove(recyclerView: RecyclerView?, source: RecyclerView.ViewHolder?, target: RecyclerView.ViewHolder?): Boolean = when {
        source != null && target != null -> {
            this.onMoveListener(source.adapterPosition, target.adapterPosition)
        }
        else -> {
            false
        }
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder?, direction: Int) {
        // A null holder is ignored, so the listener never sees a position for it.
        viewHolder?: return
        this.onSwipedListener(viewHolder.adapterPosition)
    }
}
