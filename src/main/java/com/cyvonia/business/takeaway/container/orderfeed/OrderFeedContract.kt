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
            deliverymanId: String,
            onSuccessCallback: () -> Unit = {}
        )

        /**
         * Unlike updateOrderDelivery, this callback has no default and receives the chosen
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
        fun removeOrder(orderNumber: String)

        /**
         * 更新订单状态
         */
        fun updateOrderStatus(orderNumber: String?, newStatus: String?)


        fun setLoading(isLoading: Boolean)
        fun loadOrder(orderNumber: String)
        fun confirmOrder(orderNum: String, onSuccessCallback: () -> Unit)
        fun assignDeliveryman(orderId: String, deliveryManId: String, onSuccessCallback: () -> Unit)
        fun updateDeliveryInfo(orderId: String, deliveryman: String, deliveryPhone: String)
        fun rejectOrder(orderNum: String, reason: String)
        fun cancelOrder(orderNum: String)
        /**
         * totalSize is passed separately from rawOrders, so it can differ from the list length.
         */
        fun showOrderList(rawOrders: List<OrderFeedBean>, totalSize: Int)
        /**
         * isBeat defaults to false, so ordinary callers pass only the orders list.
         */
        fun checkNewOrOverdueOrder(orders: List<OrderFeedBean>, isBeat: Boolean = false)
        fun deleteOrders(orders: List<String>)
        /**
         * isTest defaults to false, so normal printing needs no flag.
         */
        fun printOrder(context: Context, listOfFuns: ArrayList<StreamWritable>, isTest: Boolean = false)
    }

    interface OrderFeedView : BaseView<OrderFeedPresenter> {
        /**
         * totalOrders is separate from orders.size. refreshType tells which kind of refresh
         * produced the list.
         */
        fun refreshOrderList(
            orders: List<OrderFeedBean>,
            totalOrders: Int,
            refreshType: Constants.RefreshType
        )

        /**
         * 根据订单号移除列表中的条目
         */
        fun removedItemByOrderNumber(orderNumber: String, removed: Boolean = true)

        fun showDeliveryTip(orderNo: String, deliveryTipInfo: DeliveryTipInfo)
    }
}
