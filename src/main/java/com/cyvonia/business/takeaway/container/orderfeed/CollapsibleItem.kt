/*
 * Row model reporting adapter view type 3, with a status label defaulting to 展开.
 */
package com.cyvonia.business.takeaway.container.orderfeed

import com.chad.library.adapter.base.entity.MultiItemEntity

class CollapsibleItem(val expanseStatus: String = "展开") : MultiItemEntity {
    override fun getItemType() = 3
}
