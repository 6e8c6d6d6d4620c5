/*
 * One order in a day's list: the adapter prefixes orderId with "#" and shows orderIncome as given.
 */
package com.cyvonia.business.takeaway.container.finance

import com.chad.library.adapter.base.entity.MultiItemEntity

class OrdersInOneDay(
    internal val orderId: String,
    internal val orderIncome: String
) : MultiItemEntity {

    override fun getItemType(): Int = RecyclerViewFinanceAdapter.TYPE_ORDER_LIST_DAY
}
