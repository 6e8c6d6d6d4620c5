/*
 * Row model reporting adapter view type 2, with a status label defaulting to 展开.
 */
package com.cyvonia.business.takeaway.container.orderfeed

import com.chad.library.adapter.base.entity.MultiItemEntity

class ExpandableItem(val expanseStatus: String = "展开") : MultiItemEntity {
    override fun getItemType() = 2
}
