/*
 * Row with no content; the finance adapter inflates its divider layout and binds nothing to it.
 */
package com.cyvonia.business.takeaway.container.finance

import com.chad.library.adapter.base.entity.MultiItemEntity

class OrderDetailDivider : MultiItemEntity {

    override fun getItemType(): Int = RecyclerViewFinanceAdapter.TYPE_ORDER_DETAIL_DIVIDER
}
