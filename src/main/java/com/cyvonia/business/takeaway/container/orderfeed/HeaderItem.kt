/*
 * Stateless row model whose only role is to report adapter view type 0.
 */
package com.cyvonia.business.takeaway.container.orderfeed

import com.chad.library.adapter.base.entity.MultiItemEntity

class HeaderItem : MultiItemEntity {
    override fun getItemType() = 0
}
