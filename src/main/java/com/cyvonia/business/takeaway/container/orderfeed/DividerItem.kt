/*
 * Stateless row model whose only role is to report adapter view type 5.
 */
package com.cyvonia.business.takeaway.container.orderfeed

import com.chad.library.adapter.base.entity.MultiItemEntity

class DividerItem : MultiItemEntity {
    override fun getItemType() = 5
}
