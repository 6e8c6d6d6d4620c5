/*
 * Row that pairs a title with an amount string; the adapter shows both unchanged in two text
 * views.
 */
package com.cyvonia.business.takeaway.container.finance

import com.chad.library.adapter.base.entity.MultiItemEntity

class OrderDetailTitleAmount(
    internal val title: String,
    internal val amount: String
) : MultiItemEntity {

    override fun getItemType(): Int = RecyclerViewFinanceAdapter.TYPE_ORDER_DETAIL_TITLE_AMOUNT
}
