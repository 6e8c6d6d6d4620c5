/*
 * Turns one order into the flat list of typed rows the finance adapter renders, added in display
 * order: dish lines, box and delivery fees, any discounts, expected income, then order numbers and
 * times. Divider rows separate the sections, and some rows appear only for certain amounts or
 * statuses. attach and detach do nothing, and the view passed in is not stored.
 */
package com.cyvonia.business.takeaway.container.finance.detail

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cyvonia.business.takeaway.constants.Constants.Order.OrderStatus
import com.cyvonia.business.takeaway.container.finance.OrderDetailDivider
import com.cyvonia.business.takeaway.container.finance.OrderDetailTitle
import com.cyvonia.business.takeaway.container.finance.OrderDetailTitleAmount
import com.cyvonia.business.takeaway.container.finance.OrderDetailTitleCountAmount
import com.cyvonia.business.takeaway.model.info.OrderFeedBean
import com.cyvonia.business.uilib.util.abs
import com.cyvonia.business.uilib.util.formatCurrency
import com.cyvonia.business.uilib.util.roundTo
import com.cyvonia.business.uilib.util.toDateTimeString

class OrderDetailPresenterImpl(mView: OrderDetailContract.OrderView): OrderDetailContract.OrderPresenter {

    override fun attach() {
        // no-op
    }

    override fun detach() {
        // no-op
    }

    /**
     * Returns an empty list when the order is null. Otherwise each step below appends to items, so
     * the order of the add calls is the order on screen.
     */
    override fun buildItems(orderFeedBean: OrderFeedBean?): List<MultiItemEntity> {
        val items = mutableListOf<MultiItemEntity>()

        if (orderFeedBean != null) {
            // 商品
            items.add(OrderDetailTitle("商品"))

            orderFeedBean.dishes.forEach {
                val dishName = it.name
                // A dish without a spec gets an empty string instead of null.
                val dishSpec = it.spec ?: ""
                val dishNumber = "x" + "${it.number}"
                val dishCurrency = it.dishPrice.roundTo().formatCurrency()
                items.add(OrderDetailTitleCountAmount(dishName, dishSpec, dishNumber, dishCurrency))
            }

            items.add(OrderDetailDivider())

            // Box fees are summed over all dishes, and the row is added only when the sum is
            // positive. For example, box prices 1.0 and 0.5 give one row of 1.5, while all zeros
            // give no row.
            var totalBoxPrice = 0.0
            val dishes = orderFeedBean.dishes
            dishes.forEach {
                totalBoxPrice += it.dishBoxPrice
            }
            if (totalBoxPrice > 0 ){
                items.add(OrderDetailTitleAmount("餐盒费", "${totalBoxPrice.roundTo().formatCurrency()}"))
            }
            // The delivery fee row is always added, even when the fee is zero.
            items.add(OrderDetailTitleAmount("配送费", "${orderFeedBean.configFreight.roundTo().formatCurrency()}"))
            items.add(OrderDetailDivider())

            // 优惠
            val hasDeductPayBuffAmount = orderFeedBean.huipayTransaction.deductPayBuffAmount > 0
            val hasDeductPointsAmount = orderFeedBean.huipayTransaction.deductPointsAmount > 0
            val hasDeductPrepayAmount = orderFeedBean.huipayTransaction.deductPrepayAmount > 0

            // The discount heading, its rows and the closing divider appear only if at least one
            // deduction is positive. Each shown amount is made non-negative with abs and prefixed
            // with a minus sign, so 3.5 displays as -3.5.
            if (hasDeductPayBuffAmount || hasDeductPointsAmount || hasDeductPrepayAmount) {
                items.add(OrderDetailTitle("优惠"))
                if (hasDeductPayBuffAmount) {
                    items.add(OrderDetailTitleAmount("优惠金额", "-${orderFeedBean.huipayTransaction.deductPayBuffAmount.abs().roundTo().formatCurrency()}"))
                }
                if (hasDeductPointsAmount) {
                    items.add(OrderDetailTitleAmount("积分抵扣", "-${orderFeedBean.huipayTransaction.deductPointsAmount.abs().roundTo().formatCurrency()}"))
                }
                if (hasDeductPrepayAmount) {
                    items.add(OrderDetailTitleAmount("储值抵扣", "-${orderFeedBean.huipayTransaction.deductPrepayAmount.abs().roundTo().formatCurrency()}"))
                }
                items.add(OrderDetailDivider())
            }

            // 本单预计收入
            items.add(OrderDetailTitleAmount("本单预计收入", "${orderFeedBean.totalPrice.roundTo().formatCurrency()}"))
            items.add(OrderDetailDivider())

            // 订单编号
            items.add(OrderDetailTitle("订单编号：#${orderFeedBean.dailyNumber}"))
            items.add(OrderDetailTitle("订单号：${orderFeedBean.orderNumber}"))

            if (orderFeedBean.status == OrderStatus.Delivered.status) {
                // For delivered orders, the completion time is deliveredAt when description is
                // blank and updatedAt otherwise.
                items.add(OrderDetailTitle("完成时间：" + if (orderFeedBean.description.isNullOrBlank()) orderFeedBean.deliveredAt?.toDateTimeString() else orderFeedBean.updatedAt.toDateTimeString()))
            }

            if (orderFeedBean.status == OrderStatus.Closed.status) {
                items.add(OrderDetailTitle( "关闭时间: " + orderFeedBean.closedAt?.toDateTimeString()))
            }

            items.add(OrderDetailTitle("下单时间：" + orderFeedBean.createdAt.toDateTimeString()))

            // The close reason appears only for closed orders whose description is not blank,
            // after the order time row.
            if (orderFeedBean.status == OrderStatus.Closed.status && orderFeedBean.description.isNullOrBlank().not()) {
                items.add(OrderDetailTitle("关闭原因：" + orderFeedBean.description))
            }
        }

        return items
    }
}
