/*
 * Item row with a name, spec, count and amount; the adapter joins name and spec into one
 * two-colour title and puts the spec in parentheses.
 */
package com.cyvonia.business.takeaway.container.finance

import com.chad.library.adapter.base.entity.MultiItemEntity

class OrderDetailTitleCountAmount(
    internal val name: String,
    internal val spec: String,
    internal val count: String,
    internal val amount: String
) : MultiItemEntity {

    override fun getItemType(): Int = RecyclerViewFinanceAdapter.TYPE_ORDER_DETAIL_TITLE_COUNT_AMOUNT
}
