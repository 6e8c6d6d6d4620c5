/*
 * Shows dish groups as selectable tabs. convert forwards to convertTab, which runs the base tab
 * binding and then writes the group name on view-type-12 rows, and setTabSelected marks selection
 * through the row's selected state.
 */
package com.cyvonia.business.takeaway.container.dishmanage

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.model.info.DishGroupInfo
import com.cyvonia.business.uilib.recyclerview.MyBaseViewHolder
import com.cyvonia.business.uilib.widget.linkedlist.BaseTabListAdapter

class DishTypeListAdapter(data: List<MultiItemEntity>) : BaseTabListAdapter(data) {

    init {
        // 12: view type of a dish group tab
        addItemType(12, R.layout.item_tab_dish_type)
    }

    override fun convert(helper: BaseViewHolder?, item: MultiItemEntity?) {
        // Assumes every holder is a MyBaseViewHolder; any other holder type fails the cast.
        convertTab(helper as MyBaseViewHolder?, item)
    }

    override fun convertTab(holder: MyBaseViewHolder?, entity: MultiItemEntity?) {
        super.convertTab(holder, entity)
        when (holder?.itemViewType) {
            // Other view types get only the base binding. Entities of type 12 must be
            // DishGroupInfo, or the cast throws.
            12 -> holder
                    .setText(R.id.tvItgtDishTab, (entity as DishGroupInfo).name)
        }
    }

    override fun setTabSelected(holder: MyBaseViewHolder?, entity: MultiItemEntity?, isSelected: Boolean) {
        // Only View.isSelected is changed here; no other property of the row is touched.
        holder?.itemView?.isSelected = isSelected
    }

}
