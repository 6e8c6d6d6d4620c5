/*
 * Row model for adapter view type 8, carrying a list of OrderFeedAdapter.Companion.KeyValueData
 * entries.
 */
package com.cyvonia.business.takeaway.container.orderfeed

import com.chad.library.adapter.base.entity.MultiItemEntity

class OrderGroupItem(val items: List<OrderFeedAdapter.Companion.KeyValueData>) : MultiItemEntity {
    override fun getItemType(): Int = 8
}
