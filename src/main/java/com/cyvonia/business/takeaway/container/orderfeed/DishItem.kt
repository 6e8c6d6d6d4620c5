/*
 * Row model for adapter view type 6, holding a dish's name, quantity, price and optional spec.
 */
package com.cyvonia.business.takeaway.container.orderfeed

import com.chad.library.adapter.base.entity.MultiItemEntity

class DishItem(
    val dishName: String,
    val quantity: Int,
    val price: Double,
    val spec: String?
) : MultiItemEntity {
    override fun getItemType() = 6
}
