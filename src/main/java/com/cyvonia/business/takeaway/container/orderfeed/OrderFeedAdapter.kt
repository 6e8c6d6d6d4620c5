/*
 * Shows one order's details as a RecyclerView list with several row types. The constructor links
 * each row type number (0 to 10) to a layout. convertItem switches on a row's view type and fills
 * it from fields of the shared orderFeedBean, which every row reads. Binding rows of type 5, 8 and
 * 10 stores their views in lateinit fields, and setButtonsEnabled and
 * doAnimationForOpenOrCloseFeed work on those stored views, so the matching row must be bound
 * before those methods are called. Taps on icons and buttons are only registered here as child
 * clicks, and whoever listens on the adapter handles them.
 */
package com.cyvonia.business.takeaway.container.orderfeed

import android.os.SystemClock
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Chronometer
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.model.info.OrderFeedBean
import com.cyvonia.business.uilib.recyclerview.MyBaseViewHolder
import com.cyvonia.business.uilib.util.AnimationHelper
import com.cyvonia.business.uilib.util.DrawableUtils
import com.cyvonia.business.uilib.util.MoneyFormatter
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.util.SpanUtils
import com.cyvonia.business.uilib.util.StringHelper
import com.cyvonia.business.uilib.util.ViewUtils
import com.cyvonia.business.uilib.widget.CustomBgTextView
import com.cyvonia.business.uilib.widget.CustomFontTextView
import com.cyvonia.business.uilib.widget.KVItemGroup
import com.cyvonia.business.uilib.widget.KVItemView

/**
 * orderFeedBean supplies the data for every row, and list holds the row entities, whose item types
 * must match the numbers registered in init.
 */
class OrderFeedAdapter(private val orderFeedBean: OrderFeedBean, list: List<MultiItemEntity>) : BaseMultiItemQuickAdapter<MultiItemEntity, MyBaseViewHolder>(list) {

    //For 操作按钮
    private lateinit var mCloseButton: CustomBgTextView
    /**
     * These hold the four action buttons of the type 5 row. They are assigned again on each bind
     * of that row, so setButtonsEnabled throws UninitializedPropertyAccessException before the
     * first bind and afterwards acts on the most recently bound buttons.
     */
    private lateinit var mPrintButton: CustomBgTextView
    private lateinit var mDispatchButton: CustomBgTextView
    private lateinit var mPositiveButton: CustomBgTextView

    private lateinit var dispatchPriceText: CustomFontTextView

    /**
     * Set when a type 8 row is bound, and used by doAnimationForOpenOrCloseFeed when feedViewType
     * is 8.
     */
    private lateinit var mllFeedGroup: LinearLayout
    /**
     * Set when a type 10 row is bound, and used when collapsing for any feedViewType other than 8.
     */
    private lateinit var mOrderDishList : RecyclerView

    /**
     * Only the collapse animation callbacks write this flag, and opening a feed never changes it.
     */
    var isCollapsing = false

    /**
     * The numbers registered here are the same ones convertItem switches on and
     * doAnimationForOpenOrCloseFeed takes as feedViewType, so changing one means changing all
     * three.
     */
    init {
        addItemType(0, R.layout.item_order_feed_head) //订单概述
        addItemType(1, R.layout.item_order_feed_for_dispatch) //配送待分配订单
        addItemType(2, R.layout.item_order_feed_dispatch) //配送中
        addItemType(3, R.layout.item_order_feed_dish_head) //菜品概述
        addItemType(4, R.layout.item_order_feed_bottom)//底部
        addItemType(5, R.layout.item_order_feed_button)
        addItemType(6,R.layout.item_order_feed_dish)
        addItemType(7, R.layout.item_order_feed_dish_title)
        // Type 8 lists the pairs of an OrderGroupItem, while type 9 shows a single KeyValueItem.
        addItemType(8, R.layout.item_order_feed_kv_group)
        addItemType(9, R.layout.item_order_feed_kv)
        // Type 10 holds a nested list that has its own adapter.
        addItemType(10,R.layout.item_order_dish_list)
    }

    companion object {
        /**
         * A plain key/value pair in which the key may be null but the value may not.
         */
        data class KeyValueData(val key: String?, val value: String)
    }

    /**
     * The base adapter calls this for each row to bind it, and all of the work is passed to
     * convertItem.
     */
    override fun convert(helper: MyBaseViewHolder?, item: MultiItemEntity) {
        convertItem(helper,item)
    }

    /**
     * Casts item to the entity class its view type expects, so an entity of any other class fails
     * with ClassCastException. Holders are reused between rows, so several branches reset
     * visibility before setting anything else.
     */
    protected fun convertItem(helper: MyBaseViewHolder?, item: MultiItemEntity) {
        // A null holder is ignored and nothing is bound.
        if (helper == null) {
            return
        }

        when (helper.itemViewType) {
            0 -> {
                // Looks up the hint text for the numeric status in the OrderStatus enum, and first
                // throws NoSuchElementException if no entry has that status.
                val status = Constants.Order.OrderStatus.values().first { it.status == orderFeedBean.status }.hint
                helper.setText(R.id.tvIofhOrderIndex, "${orderFeedBean.dailyNumber}")
                        .setText(R.id.tvIofhOrderStatus, status)
                        .setText(R.id.tvIofhBusinessName, orderFeedBean.huipayTransaction.business.name)
                        .setText(R.id.tvIofhCustomerName, orderFeedBean.customers.name)
                        .setText(R.id.tvIofhCustomerAddressText, orderFeedBean.customers.address)
                // The address and phone icons only register child clicks here, and the adapter's
                // listener decides what they do.
                helper.addOnClickListener(R.id.ivIofhCustomerAddress)
                helper.addOnClickListener(R.id.ivIofhCustomerPhone)
            }


            // This row shows an order waiting for dispatch. The chronometer is hidden first, then
            // the branch for the order status fills the key/value line and the wait text. A status
            // that matches none of the three branches leaves these views as the previous bind set
            // them.
            1 -> {
                helper.setGone(R.id.chronometerIoffdOrderWaitTime, false)
                val orderStatus = orderFeedBean.status

                // When the merchant delivers the order itself, both wait views are hidden and the
                // key shows acceptedAt as hour and minute, or null if acceptedAt is null.
                if (orderStatus == Constants.Order.OrderStatus.WfSelfDeliver.status) {
                    helper.setGone(R.id.tvIoffdOrderWaitTime, false)
                    val kvItemView = helper.getView<KVItemView>(R.id.kvIoffdDispatch)
                    kvItemView.keyText = orderFeedBean.acceptedAt?.let { StringHelper.extractHourMinute(it) }
                    helper.getView<KVItemView>(R.id.kvIoffdDispatch).valueText = "待商家配送"
                } else if (orderStatus == Constants.Order.OrderStatus.WfDelivermanAccept.status) {
                    val chronometer = helper.getView<Chronometer>(R.id.chronometerIoffdOrderWaitTime)
                    // While waiting for a rider to accept, both wait views are shown and the key
                    // shows deliveryAt.
                    helper.setGone(R.id.tvIoffdOrderWaitTime, true)
                    helper.setGone(R.id.chronometerIoffdOrderWaitTime, true)
                    val kvItemView = helper.getView<KVItemView>(R.id.kvIoffdDispatch)
                    kvItemView.keyText = orderFeedBean.deliveryAt?.let { StringHelper.extractHourMinute(it) }
                    helper.getView<KVItemView>(R.id.kvIoffdDispatch).valueText = "待骑手接单"

                    //等待并显示骑手接单时间
                    if (orderFeedBean.deliveryAt.isNullOrBlank()) {
                        chronometer.text = ""
                        helper.setText(R.id.tvIoffdOrderWaitTime, "已超时")
                    } else {
                        val deliveryAt = orderFeedBean.deliveryAt!!
                        val waitedMilis = StringHelper.getElapsedMillis(deliveryAt)

                        //超过15分钟视为超时
                        if (waitedMilis > 900000) {
                            chronometer.text = ""
                            helper.setText(R.id.tvIoffdOrderWaitTime, "已超时")
                        } else {
                            // The base is set one millisecond ahead so that the listener's now −
                            // base starts near zero, and the time already waited comes from
                            // waitedMilis alone. For example, 600,000 ms waited leaves about
                            // 300,000 ms to count down on the first tick.
                            chronometer.base = SystemClock.elapsedRealtime() + 1
                            // A new listener is attached on every bind and replaces the one left
                            // from the holder's earlier row.
                            chronometer.onChronometerTickListener = WaitTimeTickListener(waitedMilis, helper)
                            chronometer.start()
                        }
                    }
                } else if (orderStatus == Constants.Order.OrderStatus.WfDeliver.status) {
                    // When the call has been cancelled, the wait text view shows the order
                    // description instead, and the key shows updatedAt.
                    helper.setGone(R.id.tvIoffdOrderWaitTime, true)
                    helper.getView<KVItemView>(R.id.kvIoffdDispatch).keyText = StringHelper.extractHourMinute(orderFeedBean.updatedAt)
                    helper.getView<KVItemView>(R.id.kvIoffdDispatch).valueText = "已取消呼叫"
                    helper.setText(R.id.tvIoffdOrderWaitTime, orderFeedBean.description)
                }
            }

            // This delivery-status row uses an ExpandableItem. The arrow follows the item's label,
            // and then the branch for the order status fills the dispatcher line.
            2 -> {
                val item = item as ExpandableItem

                with(helper) {
                    setText(R.id.tvIofdExpanse, item.expanseStatus)

                    // The label text picks the arrow: exactly 展开 gives a down arrow, and any other
                    // value gives an up arrow.
                    if (item.expanseStatus == "展开") {
                        setImageDrawable(R.id.IvIofdExpanse, ResourceUtils.getVectorDrawable(R.drawable.svg_arrow_down, R.color.grey_9))
                    } else {
                        setImageDrawable(R.id.IvIofdExpanse, ResourceUtils.getVectorDrawable(R.drawable.svg_arrow_up, R.color.grey_9))
                    }

                    // Both dispatcher icons are hidden on each bind so a reused holder does not
                    // keep icons from an earlier status, and the branches below show them again
                    // where needed.
                    setGone(R.id.ivIofdDispatcherAddress,false)
                    setGone(R.id.ivIofdDispatcherPhone,false)

                    val orderStatus = orderFeedBean.status

                    if (orderStatus == Constants.Order.OrderStatus.Delivered.status) {
                        // For orders the merchant delivered itself, no icons are shown, and the
                        // delivered text appears only when deliveredAt is not blank.
                        if (orderFeedBean.deliveryPartner == "self") {
                            helper.getView<KVItemView>(R.id.kvIofdDispatcher).keyText = orderFeedBean.deliveredAt?.let { StringHelper.extractHourMinute(it) }

                            if (!orderFeedBean.deliveredAt.isNullOrBlank()) {
                                val text = "商家已送达"
                                helper.getView<KVItemView>(R.id.kvIofdDispatcher).valueText = text
                            }
                        } else {
                            val key: CharSequence?
                            val description = orderFeedBean.description ?: "骑手已送达"

                            // A description containing 异常， marks an abnormal delivery. A null
                            // description falls back to the default text, which never matches.
                            if (description.contains("异常，")) {
                                helper.setGone(R.id.ivIofdDispatcherPhone, true)
                                key = StringHelper.extractHourMinute(orderFeedBean.updatedAt)

                                // Keeps the text up to and including the first full-width comma
                                // and changes that comma to a full-width exclamation mark. For
                                // example, 异常，abc gives indexOf 2, then substring(0, 3) gives 异常，,
                                // which becomes 异常！.
                                val warningText = description.substring(0, description.indexOf("，") + 1).replace("，","！")
                                // Only the warning part is coloured red, and the rider name after
                                // it keeps the default colour.
                                val abnormalText = SpanUtils.colorSubstrings("$warningText (骑手: ${orderFeedBean.deliveryManName})", arrayOf(warningText), intArrayOf(ResourceUtils.getColor(R.color.red)))
                                helper.getView<KVItemView>(R.id.kvIofdDispatcher).keyText = key
                                helper.getView<KVItemView>(R.id.kvIofdDispatcher).valueText = abnormalText
                                helper.setGone(R.id.ivIofdDispatcherPhone, true)
                            } else {
                                // A normal rider delivery takes its key from deliveredAt instead
                                // of updatedAt and shows the phone icon.
                                key = orderFeedBean.deliveredAt?.let { StringHelper.extractHourMinute(it) }

                                val deliverText = "$description (骑手: ${orderFeedBean.deliveryManName})"
                                helper.getView<KVItemView>(R.id.kvIofdDispatcher).keyText = key
                                helper.getView<KVItemView>(R.id.kvIofdDispatcher).valueText = deliverText
                                helper.setGone(R.id.ivIofdDispatcherPhone, true)
                            }
                        }
                    } else if (orderStatus == Constants.Order.OrderStatus.Closed.status) {
                        // Closed orders show text only when closedAt is not blank. Orders not
                        // delivered by the merchant add the rider in brackets only when
                        // deliveryMan has text.
                        helper.getView<KVItemView>(R.id.kvIofdDispatcher).keyText = orderFeedBean.closedAt?.let { StringHelper.extractHourMinute(it) }

                        if (!orderFeedBean.closedAt.isNullOrBlank()) {
                            val closeText = if (orderFeedBean.deliveryPartner == "self") {
                                "订单已关闭"
                            } else {
                                val deliveryMan = orderFeedBean.deliveryMan
                                val deliveryManText = if (deliveryMan.isNullOrBlank()) {
                                    ""
                                } else {
                                    "(骑手:${orderFeedBean.deliveryMan})"
                                }
                                "订单已关闭 $deliveryManText"
                            }

                            helper.getView<KVItemView>(R.id.kvIofdDispatcher).valueText = closeText
                        }
                    } else if (orderStatus == Constants.Order.OrderStatus.WfCollect.status) {
                        // While waiting for pickup, the row shows the time the rider accepted and
                        // both icons.
                        helper.getView<KVItemView>(R.id.kvIofdDispatcher).keyText = orderFeedBean.dmAcceptedAt?.let { StringHelper.extractHourMinute(it) }
                        helper.getView<KVItemView>(R.id.kvIofdDispatcher).valueText = "待骑手取餐 (骑手: ${orderFeedBean.deliveryManName})"
                        helper.setGone(R.id.ivIofdDispatcherAddress,true)
                        helper.setGone(R.id.ivIofdDispatcherPhone,true)
                    } else if(orderStatus == Constants.Order.OrderStatus.Delivering.status) {
                        // During delivery, the text appears only when collectedAt is not blank,
                        // and the icons appear only when a rider is delivering.
                        helper.getView<KVItemView>(R.id.kvIofdDispatcher).keyText = orderFeedBean.collectedAt?.let { StringHelper.extractHourMinute(it) }

                        if (!orderFeedBean.collectedAt.isNullOrBlank()) {
                            val deliverText = if (orderFeedBean.deliveryPartner == "self") {
                                "商家配送中"
                            } else {
                                "配送中 (骑手: ${orderFeedBean.deliveryManName})"
                            }
                            helper.getView<KVItemView>(R.id.kvIofdDispatcher).valueText = deliverText
                        }
                        if(orderFeedBean.deliveryPartner != "self"){
                            helper.setGone(R.id.ivIofdDispatcherAddress,true)
                            helper.setGone(R.id.ivIofdDispatcherPhone,true)
                        }
                    }

                    // Listeners are registered on every bind even for hidden icons, but a GONE
                    // view cannot be tapped.
                    addOnClickListener(R.id.llIofdExpanse)
                    addOnClickListener(R.id.ivIofdDispatcherAddress)
                    addOnClickListener(R.id.ivIofdDispatcherPhone)
                }
            }

            // The dish header uses a CollapsibleItem and the same label-driven arrow rule as type
            // 2, but in brand blue. Its value is the dish count, for example (3) for three dishes.
            3 -> {
                val item = item as CollapsibleItem

                with(helper) {
                    setText(R.id.tvIofghExpanse, item.expanseStatus)

                    if (item.expanseStatus == "展开") {
                        setImageDrawable(R.id.IvIofghExpanse, ResourceUtils.getVectorDrawable(R.drawable.svg_arrow_down, R.color.brand_color_blue))
                    } else {
                        setImageDrawable(R.id.IvIofghExpanse, ResourceUtils.getVectorDrawable(R.drawable.svg_arrow_up, R.color.brand_color_blue))
                    }
                    helper.getView<KVItemView>(R.id.kvIofghDish).valueText = "(${orderFeedBean.dishes.size})"

                    helper.addOnClickListener(R.id.llIofghExpanse)
                }
            }

            4 -> {
                dispatchPriceText = helper.getView<CustomFontTextView>(R.id.tvIofbDispatchPrice)

                // The dispatch price is set, but its container is always hidden. The memo row
                // shows only when memo has text, while the memo line falls back to 无 when memo is
                // null.
                helper.setText(R.id.tvIofbOrderTotalPrice, MoneyFormatter.formatCurrency(orderFeedBean.totalPrice))
                        .setText(R.id.tvIofbDispatchPrice, MoneyFormatter.formatCurrency(orderFeedBean.deliveryPrice))
                        .setText(R.id.tvIofbOrderMemo,"备注:${orderFeedBean.memo ?: "无"}")
                        .setGone(R.id.rlIofbDispatchPrice, false)
                        .setGone(R.id.llIofbOrderMemo, !orderFeedBean.memo.isNullOrBlank())

                // The group is emptied first so that rebinding does not add a second copy of each
                // pair.
                val kvg = helper.getView<KVItemGroup>(R.id.kvgIofbKVGroup)
                with(kvg) {
                    removeAllViews()

                    //完成时间
                    val value = if (orderFeedBean.description.isNullOrBlank()) {
                        // The finish time comes from deliveredAt when there is no description and
                        // from updatedAt otherwise, and it is shown only for delivered orders.
                        orderFeedBean.deliveredAt?.let { StringHelper.formatShortDateTime(it) }
                    } else {
                        StringHelper.formatShortDateTime(orderFeedBean.updatedAt)
                    }

                    if (orderFeedBean.status == Constants.Order.OrderStatus.Delivered.status) {
                        addKV("完成时间:", value)
                    } else if (orderFeedBean.status == Constants.Order.OrderStatus.Closed.status) {
                        addKV("关闭时间:", orderFeedBean.closedAt?.let { StringHelper.formatShortDateTime(it) })
                    }

                    // Order time and number come after any status time, and closed orders end with
                    // the close reason.
                    addKV("下单时间:", StringHelper.formatShortDateTime(orderFeedBean.createdAt))
                    addKV("订单号:", orderFeedBean.orderNumber)

                    if (orderFeedBean.status == Constants.Order.OrderStatus.Closed.status) {
                        addKV("关闭原因:", orderFeedBean.description)
                    }
                }
            }

            // The buttons are stored for setButtonsEnabled. The positive button width is reset to
            // width_80 on each bind and widened only for orders waiting for the merchant to
            // accept.
            5 -> {
                mCloseButton = helper.getView<CustomBgTextView>(R.id.btnIofbClose)
                mPrintButton = helper.getView<CustomBgTextView>(R.id.btnIofbPrint)
                mDispatchButton = helper.getView<CustomBgTextView>(R.id.btnIofbDispatch)
                mPositiveButton = helper.getView<CustomBgTextView>(R.id.btnIofbPositive)
                val positiveTextWidth = ResourceUtils.getDimenPixelSize(R.dimen.width_80)
                mPositiveButton.layoutParams.width = positiveTextWidth

                // A status that matches no branch leaves button text and visibility as the layout
                // or the previous bind left them.
                when (orderFeedBean.status) {
                    Constants.Order.OrderStatus.WfBusinessAccept.status -> {
                        with(mCloseButton) {
                            text = "拒单"
                        }
                        with(mPositiveButton) {
                            text = "接单"
                            layoutParams.width = ResourceUtils.getDimenPixelSize(R.dimen.size_150)
                        }

                        mCloseButton.visibility = View.VISIBLE
                        mPrintButton.visibility = View.GONE
                        mDispatchButton.visibility = View.GONE
                        mPositiveButton.visibility = View.VISIBLE
                    }

                    // Both of these statuses show all four buttons, and only the positive button's
                    // label differs.
                    Constants.Order.OrderStatus.WfDelivermanAccept.status, Constants.Order.OrderStatus.WfDeliver.status -> {
                        val positiveText = if (orderFeedBean.status == Constants.Order.OrderStatus.WfDelivermanAccept.status) "加小费" else "呼叫配送"
                        mPositiveButton.text = positiveText
                        mCloseButton.visibility = View.VISIBLE
                        mPrintButton.visibility = View.VISIBLE
                        mDispatchButton.visibility = View.VISIBLE
                        mPositiveButton.visibility = View.VISIBLE
                    }
                    // The positive button appears only for orders the merchant delivers itself.
                    Constants.Order.OrderStatus.WfSelfDeliver.status,Constants.Order.OrderStatus.Delivering.status -> {
                        val positiveText = if (orderFeedBean.status == Constants.Order.OrderStatus.WfSelfDeliver.status) "已送出" else  "已送达"
                        mPositiveButton.text = positiveText
                        mCloseButton.visibility = View.VISIBLE
                        mPrintButton.visibility = View.VISIBLE
                        mDispatchButton.visibility = View.GONE
                        mPositiveButton.visibility = if(orderFeedBean.deliveryPartner ==  "self" ) View.VISIBLE else View.GONE
                    }
                    Constants.Order.OrderStatus.WfCollect.status,Constants.Order.OrderStatus.Delivered.status -> {
                        mCloseButton.visibility = View.VISIBLE
                        mPrintButton.visibility = View.VISIBLE
                        mDispatchButton.visibility = View.GONE
                        mPositiveButton.visibility = View.GONE
                    }
                    Constants.Order.OrderStatus.Closed.status -> {
                        mCloseButton.visibility = View.GONE
                        mPrintButton.visibility = View.VISIBLE
                        mDispatchButton.visibility = View.GONE
                        mPositiveButton.visibility = View.GONE
                    }

                }


                // Listeners are registered on all four buttons whether or not they are visible.
                helper.addOnClickListener(R.id.btnIofbClose)
                helper.addOnClickListener(R.id.btnIofbPrint)
                helper.addOnClickListener(R.id.btnIofbDispatch)
                helper.addOnClickListener(R.id.btnIofbPositive)
            }
            // A null spec shows the bare name. Any non-null spec, even an empty one, becomes
            // two-colour text, because "  ()" is not blank.
            6 ->{
                val item = item as DishItem
                val spec: String = if (item.spec == null) "" else "  (${item.spec})"

                if(spec.isBlank()){
                    helper.setText(R.id.tvIofgDish,item.dishName)
                }
                else{
                    helper.setText(R.id.tvIofgDish, SpanUtils.buildSpannedText(arrayOf(item.dishName,spec)  ,  null, intArrayOf(ResourceUtils.getColor(R.color.grey_6), ResourceUtils.getColor(R.color.grey_9)) ))
                }

                // The quantity is prefixed with ×, and the price goes through roundPrice before
                // formatting.
                helper.setText(R.id.tvIofgDishCount, "×${item.quantity}")
                        .setText(R.id.tvIofgDishPrice, MoneyFormatter.formatAmount(MoneyFormatter.roundPrice(item.price)))
            }
            7 ->{
                val item = item as SectionTitleItem
                helper.setText(R.id.tvIofgtTitle,item.title)
            }
            // The container is stored for the collapse animation, and the group is refilled from
            // the item's pairs in order on each bind.
            8 -> {
                mllFeedGroup = helper.getView<LinearLayout>(R.id.llFeedGroup)
                val item = item as OrderGroupItem
                val kvg = helper.getView<KVItemGroup>(R.id.kvgIofkgKeyValueGroup)
                with(kvg) {
                    removeAllViews()
                    item.items.forEach {
                        addKV(it.key, it.value)
                    }
                }
            }
            9 -> {
                val item = item as KeyValueItem
                helper.getView<KVItemView>(R.id.kvIofkKeyValue).keyText = item.key
                helper.getView<KVItemView>(R.id.kvIofkKeyValue).valueText = item.value
            }
            // Each bind builds and attaches a new OrderFeedAdapter over the same order and the
            // item's child entities. Its rows store views in that adapter's own fields, so this
            // adapter's methods cannot reach them.
            10 -> {
                val item = item as ItemGroup
                val adapter = OrderFeedAdapter(orderFeedBean, item.items)
                mOrderDishList = helper.getView<RecyclerView>(R.id.rvOrderDishList)
                mOrderDishList.apply {
                    removeAllViews()
                    // A new LinearLayoutManager is set each time and replaces the previous one.
                    layoutManager = LinearLayoutManager(context)
                    adapter.bindToRecyclerView(this)
                }
            }

        }
    }

    /**
     * Enables or disables all four stored action buttons together.
     */
    fun setButtonsEnabled(enabled: Boolean) {
        applyEnabledStyle(enabled, mCloseButton, mPrintButton, mDispatchButton, mPositiveButton)
    }

    /**
     * Sets each view's enabled flag. Disabled views get a state-list background built from a grey
     * rounded drawable. The enabled path only changes the flag.
     */
    private fun applyEnabledStyle(enabled: Boolean, vararg views: CustomBgTextView) {
        views.forEach {
            it.isEnabled = enabled

            if (!it.isEnabled) {
                val disabledDrawable = DrawableUtils.createRoundedDrawable(ResourceUtils.getColor(R.color.grey_ea), ResourceUtils.getDimenPixelSize(R.dimen.size_2))
                it.setBackground(DrawableUtils.createStateListDrawable(disabledDrawable, disabledDrawable, null, null))
            }
        }
    }

    /**
     * Runs onBeforeAnimation first, then either opens the feed at once or collapses it with an
     * animation. feedViewType 8 targets the stored key/value group, and any other value targets
     * the stored nested list.
     */
    fun doAnimationForOpenOrCloseFeed( onBeforeAnimation: () -> Unit, onAfterOpenAnimation: () -> Unit, onAfterCloseAnimation: () -> Unit, openFeed:  Boolean, feedViewType: Int){

        onBeforeAnimation()
        // Opening has no animation: the open callback runs before the view is made visible, and a
        // view that was never bound is skipped.
        if(openFeed) {
            onAfterOpenAnimation()
            when(feedViewType){
                8 ->{
                    if (this::mllFeedGroup.isInitialized) {
                        mllFeedGroup.visibility = View.VISIBLE
                    }
                }
                10 ->{
                    if (this::mOrderDishList.isInitialized) {
                        mOrderDishList.visibility = View.VISIBLE
                    }
                }
            }

            return
        }

        // Unlike the open path, this reads the fields without an isInitialized check, so the
        // matching row must have been bound first.
        val itemView = if(feedViewType == 8) this@OrderFeedAdapter.mllFeedGroup else this@OrderFeedAdapter.mOrderDishList
        // The starting height is read once, and each frame scales it by the animated value with
        // matching alpha. For example, a 300 px view is 150 px tall at 0.5.
        val viewHeight = itemView.height

        // At the end, the full height is restored as the view becomes GONE, so a later open shows
        // it at its original size, and the close callback runs last.
        AnimationHelper.animateFloatValues(1f, 0f, doUpdate = {
            // isCollapsing is true on every frame of a collapse and false only once it ends.
            this@OrderFeedAdapter.isCollapsing = true
            ViewUtils.setViewHeight(itemView, (viewHeight * it).toInt())
            itemView.alpha = it
        }, doEnd = {
            ViewUtils.setViewHeight(itemView, viewHeight)
            this@OrderFeedAdapter.isCollapsing = false
            itemView.visibility = View.GONE
            onAfterCloseAnimation()
        })
    }
}
