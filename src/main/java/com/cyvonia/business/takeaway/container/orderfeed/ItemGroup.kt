/*
 * Row model for adapter view type 10 that wraps a list of nested row models.
 */
package com.cyvonia.business.takeaway.container.orderfeed

import com.chad.library.adapter.base.entity.MultiItemEntity

class ItemGroup(val items: List<MultiItemEntity>) : MultiItemEntity {
    override fun getItemType(): Int = 10
}
