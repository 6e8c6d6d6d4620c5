/*
 * Row model for adapter view type 7 whose only data is a title string.
 */
package com.cyvonia.business.takeaway.container.orderfeed

import com.chad.library.adapter.base.entity.MultiItemEntity

class SectionTitleItem(val title: String) : MultiItemEntity {
    override fun getItemType() = 7
}
