/*
 * Binds each order card in the feed. Each card holds a nested RecyclerView with its own
 * OrderFeedAdapter, filled from fragment.buildItems. Child clicks inside that nested list go to an
 * OrderItemChildClickListener, which switches on the view id to call a presenter action and, for
 * most ids, records an EventTracker event. Presenter calls that move an order to another status
 * receive small callback objects; on success, these remove the card from the fragment by its order
 * number. The two expand toggles rebuild the nested items with new status strings and pass them to
 * fragment.animateFeed.
 */
package com.cyvonia.business.takeaway.container.orderfeed

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.model.info.DeliverManInfo
import com.cyvonia.business.takeaway.model.info.OrderFeedBean
import com.cyvonia.business.takeaway.tool.EventTracker
import com.cyvonia.business.uilib.recyclerview.CustomItemAnimator
import com.cyvonia.business.uilib.recyclerview.MyBaseQuickAdapter
import com.cyvonia.business.uilib.recyclerview.MyBaseViewHolder
import com.cyvonia.business.uilib.util.DialogUtils
import com.cyvonia.business.uilib.util.IntentHelper

class OrderFeedItemAdapter(private val fragment: OrderFeedFragment, layoutResId: Int, listData: List<OrderFeedBean>)
    : MyBaseQuickAdapter<OrderFeedBean, MyBaseViewHolder>(layoutResId, listData) {
    /**
     * Delegates to setUpItemView, so every bind of a holder goes through that single setup path.
     */
    override fun convert(holder: MyBaseViewHolder, item: OrderFeedBean) = setUpItemView(holder, item)

    /**
     * Each bind creates a fresh LinearLayoutManager, CustomItemAnimator and OrderFeedAdapter for
     * the nested list. The items are always built with both status strings set to "展开", so a
     * recycled holder never keeps the expand state of the card it showed before.
     */
    protected fun setUpItemView(helper: MyBaseViewHolder, item: OrderFeedBean) {
        val recyclerView = helper.getView<RecyclerView>(R.id.rvIofContent)
        recyclerView
                .apply {
                    this.layoutManager = LinearLayoutManager(fragment.context)
                    this.itemAnimator = CustomItemAnimator()
                    // Removals in the nested list run for 50 ms, which limits how long the
                    // isAnimating guard in the toggle handlers drops taps.
                    this.itemAnimator.removeDuration = 50
                }
        OrderFeedAdapter(
                item, fragment.buildItems(item, "展开", "展开"))
                .apply {
                    // The listener is given the adapter it is attached to, so the toggle handlers
                    // can read isCollapsing and pass that same adapter to animateFeed. The
                    // listener is set before bindToRecyclerView.
                    this.setOnItemChildClickListener(OrderItemChildClickListener(item, recyclerView, this))
                    this.bindToRecyclerView(recyclerView)
                }
    }

    /**
     * One instance exists per bound card. It captures that card's bean, its nested RecyclerView
     * and its adapter, and the nested callback classes reach the bean through it.
     */
    @SuppressLint("CheckResult")
    inner class OrderItemChildClickListener(private val item: OrderFeedBean, private val recyclerView: RecyclerView, private val feedAdapter: OrderFeedAdapter) : BaseQuickAdapter.OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // All handling runs only while fragment.context is non-null. Taps that arrive while
            // the fragment has no context are ignored.
            fragment.context?.let<Context, Unit> { context ->
                when (view.id) {
                    R.id.btnIofbPrint -> {// 打印订单
                        EventTracker.track("打印", item)
                        // Prints from the bean's orderPrintEntity. No callback is passed, so the
                        // card stays in the feed.
                        fragment.presenter.printOrder(context, item.orderPrintEntity, true)
                    }
                    R.id.btnIofbDispatch -> {// 自配送
                        EventTracker.track("自配送", item)
                        // Sends "self" without a callback, so the card is not removed here, unlike
                        // the "dada" branch below.
                        fragment.presenter.updateOrderDelivery(item.orderNumber, "self")
                    }
                    R.id.btnIofbClose -> {// 取消订单
                        // Cancelling records no EventTracker event. rejectOrder is reached only
                        // through the dialog's positive button.
                        DialogUtils
                                .showCustomDialog(
                                        context, "确定取消订单吗？", positiveMessage = "确认", negativeMessage = "取消",
                                        onPositiveCallback = OrderCancelCallback(this)
                                ).apply {
                                    // The message body is set on the dialog returned by
                                    // showCustomDialog, after the call.
                                    this.setContent("订单取消后无法撤回，请与顾客沟通后进行该操作以免引起顾客投诉。")
                                }
                    }
                    R.id.btnIofbPositive -> {// 正向按钮（接单、叫取货、加小费、已送出、已送达）
                        // The action depends on the order's current status. A status that matches
                        // none of the five branches does nothing, because this when has no else
                        // branch.
                        when (item.status) {
                            Constants.Order.OrderStatus.WfBusinessAccept.status -> {
                                EventTracker.track("接单", item)
                                fragment.presenter.confirmOrder(item.orderNumber, ConfirmOrderCallback(this))
                            }
                            Constants.Order.OrderStatus.WfDeliver.status -> {
                                EventTracker.track("呼叫配送", item)
                                // Unlike self delivery, this passes CallDeliveryCallback, so a
                                // successful call removes the card by order number.
                                fragment.presenter.updateOrderDelivery(item.orderNumber, "dada", CallDeliveryCallback(this))
                            }
                            Constants.Order.OrderStatus.WfDelivermanAccept.status -> {
                                EventTracker.track("加小费", item)
                                // Only loads the tip. No callback is passed, so the card is left
                                // in place.
                                fragment.presenter.loadDeliveryTip(item.orderNumber)
                            }
                            Constants.Order.OrderStatus.WfSelfDeliver.status -> {
                                EventTracker.track("已送出", item)
                                fragment.presenter.updateOrderStatus(
                                        item.orderNumber, Constants.Order.OrderStatus.Delivering.status, DeliveringCallback(this))
                            }
                            Constants.Order.OrderStatus.Delivering.status -> {
                                EventTracker.track("已送达", item)
                                fragment.presenter.updateOrderStatus(
                                        item.orderNumber, Constants.Order.OrderStatus.Delivered.status, DeliveredCallback(this))
                            }
                        }
                    }
                    R.id.ivIofdDispatcherAddress -> {// 骑手位置
                        EventTracker.track("骑手位置", item)
                        fragment.presenter.selectDeliverman(
                                item.orderNumber, DispatcherAddressCallback(this, context))
                    }
                    R.id.ivIofdDispatcherPhone -> {// 骑手电话
                        EventTracker.track("骑手电话", item)
                        // A null or blank deliveryPhone falls through to the run block. For
                        // example, "" fails takeUnless, so the number is fetched through
                        // selectDeliverman and dialed by DispatcherPhoneCallback.
                        item.deliveryPhone
                                ?.takeUnless { it.isBlank() }
                                ?.let {
                                    IntentHelper.dial(context, it)
                                }
                                ?: kotlin.run {
                                    fragment.presenter.selectDeliverman(
                                            item.orderNumber, DispatcherPhoneCallback(context))
                                }
                    }
                    R.id.llIofdExpanse -> {// 展开(配送状态)
                        // Toggles are dropped while the nested list is still animating or while
                        // feedAdapter.isCollapsing is true, so rapid taps cannot start a second
                        // rebuild on top of a running one.
                        if (!recyclerView.isAnimating && !feedAdapter.isCollapsing) {
                            EventTracker.track("展开(配送状态)", item)
                            // The clicked row must be an ExpandableItem; any other item type at
                            // this position throws ClassCastException.
                            val currExpanseStatus = (adapter.getItem(position) as ExpandableItem).expanseStatus
                            // Flips the clicked row's status: "收起" becomes "展开", and any other
                            // value, including "展开", becomes "收起".
                            val nextExpanseStatus = if (currExpanseStatus == "收起") "展开" else "收起"
                            // The other section keeps its current state. Its status comes from the
                            // first CollapsibleItem in the nested data, or "展开" if there is none.
                            // The boolean passed to animateFeed is true exactly when the new
                            // status is "收起".
                            val nextSubExpanseStatus = adapter.data
                                    .filterIsInstance(CollapsibleItem::class.java)
                                    .firstOrNull()
                                    ?.expanseStatus ?: "展开"
                            fragment.animateFeed(
                                    feedAdapter,
                                    fragment.buildItems(item, nextExpanseStatus, nextSubExpanseStatus),
                                    nextExpanseStatus == "收起", position)
                        }
                    }
                    R.id.llIofghExpanse -> {// 展开(菜品)
                        if (!recyclerView.isAnimating && !feedAdapter.isCollapsing) {
                            EventTracker.track("展开(菜品)", item)
                            // This mirrors the branch above with the roles swapped. The
                            // ExpandableItem status is kept, defaulting to "展开", and the clicked
                            // row here must be a CollapsibleItem.
                            val expanseStatus = adapter.data
                                    .filterIsInstance(ExpandableItem::class.java)
                                    .firstOrNull()
                                    ?.expanseStatus ?: "展开"
                            val nextSubExpanseStatus = if ((adapter.getItem(position) as CollapsibleItem).expanseStatus == "收起") "展开" else "收起"
                            fragment.animateFeed(
                                    feedAdapter,
                                    fragment.buildItems(item, expanseStatus, nextSubExpanseStatus),
                                    nextSubExpanseStatus == "收起", position)
                        }
                    }
                    R.id.ivIofhCustomerPhone -> {// 用户电话
                        EventTracker.track("用户电话", item)
                        // customers.phone is passed straight to IntentHelper.dial, with no blank
                        // check and no fallback lookup.
                        IntentHelper.dial(context, item.customers.phone)
                    }
                }
            }
        }

        /**
         * 确认取消订单后退单
         */
        inner class OrderCancelCallback(private val listener: OrderItemChildClickListener) : MaterialDialog.SingleButtonCallback {
            /**
             * Runs only when the positive button is pressed, since it is registered as
             * onPositiveCallback. Pressing the negative button leaves the order untouched.
             */
            override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                fragment.presenter.rejectOrder(listener.item.orderNumber)
            }
        }

        /**
         * 接单成功: 订单移至待配送, 从本看板移除
         */
        inner class ConfirmOrderCallback(private val listener: OrderItemChildClickListener) : () -> Unit {
            /**
             * Removes the card by order number rather than by adapter position. The three removal
             * callbacks below do the same, each for a different status change.
             */
            override fun invoke() = fragment.removedItemByOrderNumber(listener.item.orderNumber)
        }

        /**
         * 呼叫配送成功: 移除旧卡片, 本看板的刷新带回新状态的订单
         */
        inner class CallDeliveryCallback(private val listener: OrderItemChildClickListener) : () -> Unit {
            override fun invoke() = fragment.removedItemByOrderNumber(listener.item.orderNumber)
        }

        /**
         * 已送出: 订单移至配送中, 从本看板移除
         */
        inner class DeliveringCallback(private val listener: OrderItemChildClickListener) : () -> Unit {
            override fun invoke() = fragment.removedItemByOrderNumber(listener.item.orderNumber)
        }

        /**
         * 已送达: 订单完成, 从本看板移除
         */
        inner class DeliveredCallback(private val listener: OrderItemChildClickListener) : () -> Unit {
            override fun invoke() = fragment.removedItemByOrderNumber(listener.item.orderNumber)
        }

        /**
         * 显示骑手位置: 距商家与距顾客的距离
         */
        inner class DispatcherAddressCallback(private val listener: OrderItemChildClickListener, private val context: Context) : (DeliverManInfo) -> Unit {
            /**
             * Inserts deliverManName, distance2B and distance2C into the message exactly as
             * received from the presenter, with no formatting.
             */
            override fun invoke(info: DeliverManInfo) {
                DialogUtils.showCustomDialog(context, "骑手位置", "知道了",
                        content = "骑手${info.deliverManName}距商家${info.distance2B}，距顾客${info.distance2C}")
            }
        }

        /**
         * 拨打骑手电话
         */
        inner class DispatcherPhoneCallback(private val context: Context) : (DeliverManInfo) -> Unit {
            /**
             * Dials deliverManPhone from the fetched rider info. It is only used when the bean's
             * own deliveryPhone is null or blank.
             */
            override fun invoke(info: DeliverManInfo) = IntentHelper.dial(context, info.deliverManPhone)
        }
    }
}

/**
 * The fragment's presenter, typed by its contract.
 */
private val OrderFeedFragment.presenter
    get() = getPresenter() as OrderFeedContract.OrderFeedPresenter
