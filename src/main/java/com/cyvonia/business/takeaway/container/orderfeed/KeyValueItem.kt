/*
 * Row model for adapter view type 9 that pairs one key string with one value string.
 */
package com.cyvonia.business.takeaway.container.orderfeed

import com.chad.library.adapter.base.entity.MultiItemEntity

class KeyValueItem(val key: String, val value: String) : MultiItemEntity {
    override fun getItemType(): Int = 9
}
