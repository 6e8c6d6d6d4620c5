/*
 * Binding runs from the library's convert, through a cast to MyBaseViewHolder, into convertTab,
 * which works out whether the row is selected and hands that to the subclass's setTabSelected. The
 * cast holds because createBaseViewHolder builds every row holder as a MyBaseViewHolder.
 */
package com.cyvonia.business.uilib.widget.linkedlist

import android.view.View
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cyvonia.business.uilib.recyclerview.MyBaseViewHolder

/**
 * A list of tabs of which one, selectedPosition, is selected. A subclass registers each tab's
 * layout with addItemType, fills a tab in convertTab and shows the selection in setTabSelected.
 */
abstract class BaseTabListAdapter(data: List<MultiItemEntity>) :
        BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Setting it redraws the list, so the old tab is shown unselected and the new one selected.
     */
    var selectedPosition = 0
        set(value) {
            // Any Int is accepted; a value that matches no row leaves every tab unselected.
            field = value
            notifyDataSetChanged()
        }

    /** Rows are MyBaseViewHolders, so convertTab can take them as such. */
    override fun createBaseViewHolder(view: View): BaseViewHolder = MyBaseViewHolder(view)

    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
        convertTab(helper as MyBaseViewHolder?, item)
    }

    /**
     * Marks the tab selected or not; a subclass fills in the rest of the tab after calling this.
     */
    open fun convertTab(holder: MyBaseViewHolder?, entity: MultiItemEntity?) {
        if (holder == null) return
        // Header rows are subtracted so the data index is compared: with one header, the tab at
        // data index 2 sits at layout position 3, and 3 - 1 = 2 matches selectedPosition 2.
        setTabSelected(holder, entity, holder.layoutPosition - headerLayoutCount == selectedPosition)
    }

    abstract fun setTabSelected(holder: MyBaseViewHolder?, entity: MultiItemEntity?, isSelected: Boolean)
}
