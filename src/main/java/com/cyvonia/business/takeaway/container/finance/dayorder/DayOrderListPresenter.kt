/*
 * Loads one day's Delivered or Closed orders and that day's sales summary for the day-order list
 * view. attach starts the summary request and the first page of orders. Each page request passes
 * pageOffset, the number of orders loaded so far. A first load or pull-down resets that offset to
 * zero, any type other than pull-up replaces the kept orders, and pull-up appends to them. Every
 * subscription is added to one CompositeDisposable, which detach disposes.
 */
package com.cyvonia.business.takeaway.container.finance.dayorder

import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.container.finance.OrdersInOneDay
import com.cyvonia.business.takeaway.model.info.OrderFeedBean
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.tool.retryOnError
import com.cyvonia.business.takeaway.tool.subscribeOnMain
import com.cyvonia.business.uilib.util.formatCurrency
import com.cyvonia.business.uilib.util.roundTo
import io.reactivex.disposables.CompositeDisposable

class DayOrderListPresenter(
    private val mView: DayOrderContract.DayOrderView,
    private var mDate: String,
    private val mTotalIncome: String,
    private val mSumSale: String
) : DayOrderContract.DayOrderPresenter {

    private val disposables = CompositeDisposable()

    /**
     * The orders listed, in list order (a first page or a pull down replaces them); findOrder indexes into this list.
     */
    private val orders : MutableList<OrderFeedBean> = mutableListOf()
    // 已加载的订单数量, 作为分页偏移
    private var pageOffset = 0

    override fun attach() {
        loadSummary()
        loadData(Constants.RefreshType.FIRST_TIME)
    }

    override fun detach() {
        disposables.dispose()
    }

    override fun getDate() = mDate

    /**
     * Tries the row index first; if the order there has a different dailyNumber, it falls back to
     * a linear search by number and returns null when nothing matches. index must lie within
     * orders, because orders[index] is read before any check.
     */
    override fun findOrder(dailyNumber: String, index: Int): OrderFeedBean? {
        val order = orders[index]
        if(order.dailyNumber.toString() != dailyNumber) {
            for (elem in orders) {
                if (elem.dailyNumber.toString() == dailyNumber) return elem
            }
            return null
        }

        return order
    }

    override fun loadData(type: Constants.RefreshType) {
        when(type) {
            Constants.RefreshType.FIRST_TIME, Constants.RefreshType.PULL_DOWN -> pageOffset = 0
            else -> {}
        }

        // Passes mDate as both ends of the date range, together with the Delivered and Closed
        // statuses.
        TakeawayApi.getHistoryOrderFeed(
            Constants.Order.OrderStatus.Delivered.status,
            Constants.Order.OrderStatus.Closed.status, mDate, mDate,
            offset = pageOffset
        )
            .subscribeOnMain {
                // The loading indicator appears only when the offset is 0 (a first load or
                // pull-down), not for pull-up pages.
                if(pageOffset == 0) mView.setLoading(true)
            }
            .retryOnError()
            .doOnSubscribe {
                // Registering the subscription lets detach cancel it.
                disposables.add(it)
            }
            .doOnSuccess {
                if(pageOffset == 0) mView.setLoading(false)
                // A null data field counts as an empty page and leaves the offset unchanged.
                val pageOrders = it.data ?: listOf()
                // For example, if the first page returns 20 orders the offset becomes 20, the next
                // pull-up requests from 20 and appends, and a pull-down goes back to 0.
                pageOffset += pageOrders.size
                // The clear runs only on success, so the old orders stay available to findOrder
                // until the new page arrives.
                if (type != Constants.RefreshType.PULL_UP) orders.clear()
                orders.addAll(pageOrders)

                // Rows are built from this page only, not from the whole kept list, and are passed
                // on with the refresh type and the response's totalCount.
                val orderList = mutableListOf<OrdersInOneDay>()
                pageOrders.map {order ->
                    orderList.add(OrdersInOneDay(order.dailyNumber.toString(),
                        order.totalPrice.formatCurrency())
                    )
                }

                mView.showOrders(type, orderList, it.totalCount)
            }
            .doOnError {
                mView.showThrowableError(it, errMsg = "查询订单失败")
            }
            .subscribe()
    }

    /**
     * Requests the day's sales totals once and sends them to the view as four currency strings,
     * with its own loading indicator and error message.
     */
    fun loadSummary() {
        TakeawayApi.pullOrderSales(mDate, mDate)
            .subscribeOnMain {
                mView.setLoading(true)
            }
            .retryOnError()
            .doOnSubscribe {
                disposables.add(it)
            }
            .doOnSuccess {
                mView.setLoading(false)

                mView.showSummary(
                    it.totalAmount.roundTo().formatCurrency(),
                    mSumSale.toDouble().formatCurrency(),
                    (it.deductPointsAmount + it.deductPrepayAmount).roundTo().formatCurrency(),
                    it.deductHuipayAmount.roundTo().formatCurrency()
                )
            }
            .doOnError {
                mView.showThrowableError(it, errMsg = "获取财务数据失败")
            }
            .subscribe()
    }
}
