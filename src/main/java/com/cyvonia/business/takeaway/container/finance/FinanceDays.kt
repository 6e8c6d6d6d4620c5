/*
 * Row model for one day's order count and income, which the finance adapter draws with its
 * finance-day layout.
 */
package com.cyvonia.business.takeaway.container.finance

import com.chad.library.adapter.base.entity.MultiItemEntity

class FinanceDays(
    internal val date: String,
    internal val totalNum: String,
    internal val totalIncome: String
) : MultiItemEntity {

    override fun getItemType(): Int = RecyclerViewFinanceAdapter.TYPE_FINANCE_DAY
}
