/*
 * Stateless row model whose only role is to report adapter view type 4.
 */
package com.cyvonia.business.takeaway.container.orderfeed

import com.chad.library.adapter.base.entity.MultiItemEntity

class SpacerItem : MultiItemEntity {
    override fun getItemType() = 4
}
