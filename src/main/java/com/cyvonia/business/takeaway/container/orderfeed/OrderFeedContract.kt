/*
 * Defines both sides of the order feed screen: OrderFeedPresenter takes the actions, and
 * OrderFeedView is the surface that results are written to. BaseView is parameterised with
 * OrderFeedPresenter, so each view is typed to this presenter. A refreshed list reaches the view
 * through refreshOrderList, together with the total order count and the refresh type that was
 * requested. Several presenter calls take a success lambda, so a caller can react to completion
 * without any view method.
 */
package com.cyvonia.business.takeaway.container.orderfeed

import android.content.Context
import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView
import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.model.info.DeliverManInfo
import com.cyvonia.business.takeaway.model.info.DeliveryTipInfo
import com.cyvonia.business.takeaway.model.info.OrderFeedBean
import com.cyvonia.business.takeaway.print.StreamWritable

interface OrderFeedContract {
    interface OrderFeedPresenter : BasePresenter {
        /**
         * 更新配送员
         */
        fun updateOrderDelivery(
            ordNum: String,
            deliveryPartner: String,
            onSuccessCallback: () -> Unit = {}
        )

        /**
         * Unlike updateOrderDelivery, the callback here has no default and receives the selected
         * DeliverManInfo.
         */
        fun selectDeliverman(ordNum: String, onSuccessCallback: (DeliverManInfo) -> Unit)

        /**
         * 刷新订单
         */
        fun refreshOrders(refreshType: Constants.RefreshType)

        /**
         * 删除订单
         */
        fun rejectOrder(orderNumber: String)

        /**
         * 更新订单状态
         */
        fun setPullTimes(pullDownTime: String?, pullUpTime: String?)


        fun updateDeliverExceptionRing(hasExceptionOrder: Boolean)
        fun loadDeliveryTip(orderNumber: String)
        /**
         * Both this and updateOrderStatus require a no-argument success callback, and the status
         * is passed as a plain String.
         */
        fun confirmOrder(orderNum: String, onSuccessCallback: () -> Unit)
        fun updateOrderStatus(orderNumber: String, status: String, onSuccessCallback: () -> Unit)
        /**
         * The tab status and both ends of the time range are all passed as strings.
         */
        fun switchTab(tabStatus: String, startTime: String, endTime: String)
        fun updateDeliveryTip(orderNumber: String, tip: String)
        fun ringForRemovedOrder(updatedTime: String)
        /**
         * startIndex is the index in orders where the backward walk starts.
         */
        fun scheduleOverdueAlert(orders: List<OrderFeedBean>, startIndex: Int)
        /**
         * shouldNotify defaults to false, so ordinary callers pass only the orders list.
         */
        fun checkNewOrOverdueOrder(orders: List<OrderFeedBean>, shouldNotify: Boolean = false)
        /**
         * Takes a batch of order numbers, whereas rejectOrder takes a single one.
         */
        fun deleteOrders(orderNumbers: List<String>)
        /**
         * force defaults to false, so normal printing needs no flag.
         */
        fun printOrder(context: Context, printables: ArrayList<StreamWritable>, force: Boolean = false)
    }

    interface OrderFeedView : BaseView<OrderFeedPresenter> {
        fun refreshOrderList(
            orders: List<OrderFeedBean>,
            totalOrders: Int,
            refreshType: Constants.RefreshType
        )

        /**
         * 根据订单号移除列表中的条目
         */
        fun removedItemByOrderNumber(orderNumber: String, checkContinueLoad: Boolean = true)

        /**
         * Receives the tip data together with the order number it belongs to.
         */
        fun showDeliveryTip(orderNo: String, deliveryTipInfo: DeliveryTipInfo)
    }
}
