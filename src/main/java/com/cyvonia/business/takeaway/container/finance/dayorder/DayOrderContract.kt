/*
 * Contract between the single-day order list and its presenter. The presenter loads orders page by
 * page for a given refresh type and maps a tapped row back to its full order. The view receives a
 * summary as four preformatted strings, plus each page of rows with the overall total.
 */
package com.cyvonia.business.takeaway.container.finance.dayorder

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView
import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.container.finance.OrdersInOneDay
import com.cyvonia.business.takeaway.model.info.OrderFeedBean

interface DayOrderContract {
    interface DayOrderPresenter: BasePresenter {
        /**
         * 显示日期
         */
        fun getDate(): String

        /**
         * 获取数据(订单)
         */
        fun loadData(type: Constants.RefreshType)

        /**
         * 根据index 获取订单
         */
        fun findOrder(dailyNumber: String, index: Int): OrderFeedBean?
    }

    interface DayOrderView : BaseView<DayOrderPresenter> {
        /**
         * 显示订单摘要信息
         */
        fun showSummary(totalIncome: String, sumSale: String,
                        deductPoints: String, deductHuipay: String)

        /**
         * 更新显示当天订单
         */
        fun showOrders(type: Constants.RefreshType, orders: List<OrdersInOneDay>, total: Int)
    }
}
