/*
 * Binds each DishInfo to a sortable row showing its name. It registers the top button for child
 * clicks and the drag handle for child long clicks.
 */
package com.cyvonia.business.takeaway.container.dishmanage.dishsort

import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.model.info.DishInfo
import com.cyvonia.business.uilib.recyclerview.MyBaseQuickAdapter
import com.cyvonia.business.uilib.recyclerview.MyBaseViewHolder

class DishListSortableAdapter(
        data: List<DishInfo>
) : MyBaseQuickAdapter<DishInfo, MyBaseViewHolder>(R.layout.item_data_dish_sortable, data) {
    override fun convert(holder: MyBaseViewHolder?, info: DishInfo?) {
        // Null holders or items are skipped, leaving the row unbound.
        if (holder != null && info != null) {
            holder.setText(R.id.tvIdgsName, info.name)
                    .addOnClickListener(R.id.tvIdgsTop)
                    .addOnLongClickListener(R.id.ivIdgsDrag)
        }
    }

}
