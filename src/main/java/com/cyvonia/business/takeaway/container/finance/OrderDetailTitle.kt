/*
 * Heading row with a single text; the finance adapter writes titleName into its title view
 * unchanged.
 */
package com.cyvonia.business.takeaway.container.finance

import com.chad.library.adapter.base.entity.MultiItemEntity

class OrderDetailTitle(
    internal val titleName: String
) : MultiItemEntity {

    override fun getItemType(): Int = RecyclerViewFinanceAdapter.TYPE_ORDER_DETAIL_TITLE
}
