/*
 * Stateless row model whose only role is to report adapter view type 1.
 */
package com.cyvonia.business.takeaway.container.orderfeed

import com.chad.library.adapter.base.entity.MultiItemEntity

class FooterItem : MultiItemEntity {
    override fun getItemType(): Int = 1
}
