/*
 * Shows one tab's list of takeaway orders and builds the display rows for each order card. The
 * presenter is created from the tab status stored in the arguments and sends loaded pages to
 * refreshOrderList. That method replaces the list, inserts pulled-down orders at the top or
 * appends pulled-up ones, then updates the pull times, the overdue alerts and the load-more state.
 * Swipe refresh, load more and the error view's retry all call presenter.refreshOrders with a
 * RefreshType. Alert orders are moved to the top through insertFeedItem, which reuses the removal
 * path of removedItemByOrderNumber, and showDeliveryTip runs a dialog for raising a delivery tip.
 */
package com.cyvonia.business.takeaway.container.orderfeed

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.constants.Constants.Order.OrderStatus
import com.cyvonia.business.takeaway.constants.Constants.RefreshType
import com.cyvonia.business.takeaway.container.orderfeed.OrderFeedAdapter.Companion.KeyValueData
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.info.DeliveryTipInfo
import com.cyvonia.business.takeaway.model.info.OrderFeedBean
import com.cyvonia.business.takeaway.tool.ViewPageStack
import com.cyvonia.business.uilib.constants.AppConstants.FormatConfig
import com.cyvonia.business.uilib.recyclerview.MyBaseQuickAdapter
import com.cyvonia.business.uilib.recyclerview.MyBaseViewHolder
import com.cyvonia.business.uilib.util.DialogUtils
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.util.StringHelper.extractHourMinute
import com.cyvonia.business.uilib.util.formatMoney
import com.cyvonia.business.uilib.util.formatYuan
import com.cyvonia.business.uilib.util.getColor
import com.cyvonia.business.uilib.util.roundTo
import com.cyvonia.business.uilib.util.withArguments
import kotlinx.android.synthetic.main.fragment_order_feed.view.*
import kotlinx.android.synthetic.main.view_order_feed_add_tip.view.*

class OrderFeedFragment : BaseFragment(), OrderFeedContract.OrderFeedView {

    // Root view of this fragment.
    private lateinit var root: View

    // Adapter for the order list.
    private lateinit var orderAdapter: MyBaseQuickAdapter<OrderFeedBean, MyBaseViewHolder>

    // No order data view.
    private val noDataViewLazy: Lazy<View> = lazy {
        // Built only on first access of value and then reused, so setEmptyState and
        // refreshOrderList always swap back to this same view.
        val view = inflateView(layoutId = R.layout.recycler_item_empty)
        (view.findViewById(R.id.tvEmptyDefault) as TextView).text = "暂无订单"
        (view.findViewById(R.id.ivEmptyDefault) as ImageView).setImageResource(R.drawable.svg_no_data)
        view
    }

    // View when request error.
    private val networkErrorViewLazy: Lazy<View> = lazy {
        // Also built once; its retry action asks for a pull-down refresh, the same request a swipe
        // gesture makes.
        createErrorView(messageId = R.string.network_error) {
            presenter.refreshOrders(RefreshType.PULL_DOWN)
        }
    }

    init {
        setupFragment(false)
    }

    // Creates the presenter used by this fragment.
    override fun createPresenter(): BasePresenter = createOrderFeedPresenter()

    /**
     * Create [OrderFeedPresenterImpl] instance
     */
    fun createOrderFeedPresenter() = OrderFeedPresenterImpl(this,
            arguments.getString(OrderFeedPresenterImpl.TAB_STATUS))

    // root and orderAdapter are lateinit, so setUpView runs before presenter.attach; any callback
    // from the presenter then finds them already set.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = View.inflate(context, R.layout.fragment_order_feed, null)
        setUpView()
        presenter.attach()
        return root
    }

    /**
     * Initialize view.
     */
    private fun setUpView() {
        // The swipe gesture asks the presenter for a PULL_DOWN refresh, and refreshOrderList later
        // inserts those results at the top.
        with(root.srlFoContent) {
            setColorSchemeColors(getColor(R.color.brand_color_blue))
            setOnRefreshListener { presenter.refreshOrders(RefreshType.PULL_DOWN) }
        }
        root.rvFoOrderFeed.layoutManager = LinearLayoutManager(context)

        // Initialize orderAdapter.
        // Each row holds one order's card; its nested list and the card's actions are set up by
        // OrderFeedItemAdapter.
        orderAdapter = OrderFeedItemAdapter(this, R.layout.item_order_feed, arrayListOf())
        // The adapter starts with an empty list and shows the no-data view until refreshOrderList
        // supplies orders.
        orderAdapter.apply {
            bindToRecyclerView(root.rvFoOrderFeed)
            setEmptyView(noDataViewLazy.value)
            setEnableLoadMore(true)
            // Load more stays off while the loaded rows don't fill the screen, so a short first
            // page doesn't trigger a PULL_UP request at once.
            disableLoadMoreIfNotFullPage()
            setLoadMoreView(object : LoadMoreView() {
                override fun getLayoutId(): Int = R.layout.quick_view_load_more

                override fun getLoadingViewId(): Int = R.id.load_more_loading_view

                override fun getLoadFailViewId(): Int = R.id.load_more_load_fail_view

                override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
            })
            // Scrolling to the end asks for a PULL_UP page, and refreshOrderList appends that page
            // to the list.
            setOnLoadMoreListener({ presenter.refreshOrders(RefreshType.PULL_UP) }, root.rvFoOrderFeed)
        }
    }

    // Public entry point that lets code holding an OrderFeedAdapter run the private extension
    // below.
    fun animateFeed(feedAdapter: OrderFeedAdapter, list: List<MultiItemEntity>, autoScroll: Boolean, position: Int) =
            feedAdapter.notifyItemChangeForFeed(list, autoScroll, position)

    /**
     * 更新指定位置的条目，并交由 adapter 处理其后条目的插入或移除
     */
    private fun OrderFeedAdapter.notifyItemChangeForFeed(list: List<MultiItemEntity>, autoScroll: Boolean, position: Int) {
        // The row at position is replaced in place with its new version from list, so list must be
        // at least as long as position + 1.
        list[position].let {
            this.data[position] = it
            this.notifyItemChanged(position)
        }
        val nextIndex = position + 1
        orderAdapter.notifyItemChanged(-1)
        // The three lambdas do nothing, insert list[nextIndex] after the row, or remove the row
        // after it. The last argument is the type of the row after position, read from the new
        // list when autoScroll is set and from the current data otherwise, so that index must
        // exist in the list being read.
        doAnimationForOpenOrCloseFeed(
                {},
                {
                    data.add(nextIndex, list[nextIndex])
                    notifyItemInserted(nextIndex)
                },
                {
                    data.removeAt(nextIndex)
                    notifyItemRemoved(nextIndex)
                },
                autoScroll,
                if (autoScroll) {
                    list[nextIndex].itemType
                } else {
                    data[nextIndex].itemType
                }
        )
    }

    /**
     * 生成一条订单展示所需的全部条目
     */
    fun buildItems(bean: OrderFeedBean, headerTitle: String, detailTitle: String) =
            ArrayList<MultiItemEntity>().apply {
                // Only non-BOSS_ALL accounts get the trailing DividerItem added at the end of this
                // method.
                val needDivider = Store.Session.accountRole != Constants.AccountRole.BOSS_ALL
                // Add basic data.
                HeaderItem().also { this += it }

                // Rows are always added in this order: header, status rows, CollapsibleItem, the
                // dish group, spacer and an optional divider. A status outside both branches below
                // gets no status rows.
                val currentStatus = bean.status
                // Add order status and associated infomation.
                when (currentStatus) {
                    // Orders still waiting for delivery get a footer row and no timeline.
                    OrderStatus.WfDeliver.status, OrderStatus.WfDelivermanAccept.status, OrderStatus.WfSelfDeliver.status -> {
                        this += FooterItem()
                    }
                    // Orders in or past delivery get an expandable row, and their event timeline
                    // is built only while headerTitle is "收起".
                    OrderStatus.WfCollect.status, OrderStatus.Delivering.status, OrderStatus.Closed.status, OrderStatus.Delivered.status -> {
                        this += ExpandableItem(headerTitle)
                        if (headerTitle == "收起") {
                            // Inside with, this is the new KeyValueData list. Entries are added
                            // from the closed step down to the waiting step, and each timestamp is
                            // reduced to hour and minute.
                            with(mutableListOf<KeyValueData>()) {
                                // Orders the store delivers itself use the store timeline; every
                                // other partner uses the rider timeline in the else branch.
                                if (bean.deliveryPartner == "self") {
                                    if (bean.closedAt.isNullOrBlank().not() && bean.status == OrderStatus.Closed.status) {
                                        add(KeyValueData(bean.closedAt?.let { extractHourMinute(it) }, "订单已关闭"))
                                    }

                                    // The delivered time is listed for closed orders too, so a
                                    // closed self-delivered order can show both a closed entry and
                                    // a delivered entry.
                                    if (bean.deliveredAt.isNullOrBlank().not() && (bean.status == OrderStatus.Delivered.status || bean.status == OrderStatus.Closed.status)) {
                                        add(KeyValueData(bean.deliveredAt?.let { extractHourMinute(it) }, "商家已送达"))
                                    }

                                    // While delivering, the collected time produces two entries:
                                    // the in-delivery step and the sent-out step.
                                    if (bean.collectedAt.isNullOrBlank().not()) {
                                        if (OrderStatus.Delivering.status == bean.status) {
                                            add(KeyValueData(bean.collectedAt?.let { extractHourMinute(it) }, "商家配送中"))
                                        }
                                        add(KeyValueData(bean.collectedAt?.let { extractHourMinute(it) }, "商家已送出"))
                                    }

                                    // The waiting step always appears. It falls back to acceptedAt
                                    // when selfDeliveryAt is blank and passes null as the time
                                    // when acceptedAt is null as well.
                                    if (bean.selfDeliveryAt.isNullOrBlank().not()) {
                                        add(KeyValueData(bean.selfDeliveryAt?.let { extractHourMinute(it) }, "待商家配送"))
                                    } else {
                                        add(KeyValueData(bean.acceptedAt?.let { extractHourMinute(it) }, "待商家配送"))
                                    }
                                } else {
                                    if (bean.closedAt.isNullOrBlank().not() && bean.status == OrderStatus.Closed.status) {
                                        add(KeyValueData(bean.closedAt?.let { extractHourMinute(it) }, "订单已关闭"))
                                    }

                                    // When the description contains "异常", it replaces the
                                    // rider-delivered entry and is shown with the updatedAt time.
                                    if (bean.status == OrderStatus.Delivered.status || bean.status == OrderStatus.Closed.status) {
                                        if (bean.description.isNullOrBlank().not() && bean.description?.contains("异常") == true) {
                                            add(KeyValueData(extractHourMinute(bean.updatedAt), bean.description))
                                        } else {
                                            add(KeyValueData(bean.deliveredAt?.let { extractHourMinute(it) }, "骑手已送达"))
                                        }
                                    }

                                    if (bean.collectedAt.isNullOrBlank().not()) {
                                        if (OrderStatus.Delivering.status == bean.status) {
                                            add(KeyValueData(bean.collectedAt?.let { extractHourMinute(it) }, "骑手配送中"))
                                        }
                                        add(KeyValueData(bean.collectedAt?.let { extractHourMinute(it) }, "骑手已取餐"))
                                    }

                                    // Rider acceptance and the delivery call appear only when
                                    // their timestamps are present, so a missing step is skipped
                                    // rather than shown empty.
                                    if (bean.dmAcceptedAt.isNullOrBlank().not()) {
                                        add(KeyValueData(bean.dmAcceptedAt?.let { extractHourMinute(it) }, "骑手已接单"))
                                    }

                                    if (bean.deliveryAt.isNullOrBlank().not()) {
                                        add(KeyValueData(bean.deliveryAt?.let { extractHourMinute(it) }, "已呼叫配送"))
                                    }
                                }

                                // Once with ends, this inside also refers again to the outer
                                // ArrayList, so the OrderGroupItem wrapping the timeline is
                                // appended to the rows.
                                OrderGroupItem(this)
                            }.also { this += it }
                        }
                    }
                }

                // Add dishes and prices after collapse.

                this += CollapsibleItem(detailTitle)

                // addDishes always appends one ItemGroup, even when it is empty.
                addDishes(bean, this, detailTitle)

                this += SpacerItem()

                // 非 BOSS_ALL 角色时添加分割线
                if (needDivider){
                    this += DividerItem()
                }
            }

    /**
     * 添加菜品及费用明细，仅在详情标题为“收起”时填充
     */
    private fun addDishes(bean: OrderFeedBean, items: MutableList<MultiItemEntity>, detailTitle: String?) {
        // Everything goes into one group, so the whole dish and fee section is added as a single
        // row.
        val dishAndDiscounts = mutableListOf<MultiItemEntity>()

        // While the detail is collapsed, nothing is filled and an empty ItemGroup is added.
        if (detailTitle == "收起") {

            // 添加菜品信息
            bean.dishes.forEach {
                // The spec is shown in brackets after the name, so name Tea with spec Large gives
                // Tea(Large), and a null or empty spec gives just Tea.
                val item = DishItem(
                        dishName = "${it.name}${if (!it.spec.isNullOrEmpty()) "(${it.spec})" else ""}",
                        quantity = it.number,
                        price = it.dishPrice,
                        spec = it.spec)
                dishAndDiscounts.add(item)
            }

            // 添加其它信息
            dishAndDiscounts.add(SectionTitleItem("其它"))

            // The box fee is summed over all dishes, so boxes of 1.0 and 0.5 give 1.5. The row is
            // left out when the total is zero.
            val totalBoxPrice = bean.dishes.sumByDouble { it.dishBoxPrice }
            if (totalBoxPrice > 0) {
                KeyValueItem(
                        key = "餐盒费",
                        value = totalBoxPrice.roundTo().formatMoney()
                ).also { dishAndDiscounts += it }
            }

            // 配送费
            KeyValueItem(
                    key = "配送费",
                    value = bean.configFreight.roundTo().formatMoney()
            ).also { dishAndDiscounts += it }

            // The discount section appears only when at least one of the three deductions is
            // positive, and each line shows only its own positive amount. Amounts get a leading
            // minus sign and are listed as offer, then points, then prepay.
            bean.huipayTransaction.let { huipayInfo ->
                if (huipayInfo.deductPayBuffAmount > 0 ||
                        huipayInfo.deductPrepayAmount > 0 ||
                        huipayInfo.deductPointsAmount > 0) {
                    dishAndDiscounts += SectionTitleItem("优惠")
                    if (huipayInfo.deductPayBuffAmount > 0) {
                        KeyValueItem(
                                key = "优惠金额",
                                value = "-${huipayInfo.deductPayBuffAmount.roundTo().formatMoney()}"
                        ).also { dishAndDiscounts += it }
                    }
                    if (huipayInfo.deductPointsAmount > 0) {
                        KeyValueItem(
                                key = "积分抵扣",
                                value = "-${huipayInfo.deductPointsAmount.roundTo().formatMoney()}"
                        ).also { dishAndDiscounts += it }
                    }
                    if (huipayInfo.deductPrepayAmount > 0) {
                        KeyValueItem(
                                key = "储值抵扣",
                                value = "-${huipayInfo.deductPrepayAmount.roundTo().formatMoney()}"
                        ).also { dishAndDiscounts += it }
                    }
                }
            }
        }
        // Appended after the CollapsibleItem that buildItems has just added.
        items += ItemGroup(dishAndDiscounts)
    }

    override fun refreshOrderList(orderFeeds: List<OrderFeedBean>,
                                  totalOrders: Int, refreshType: RefreshType) {
        // A successful load first restores the no-data empty view and turns swipe refresh back on,
        // undoing any earlier network error state.
        setEmptyState(true)
        setNetworkErrorVisible(false)
        context?.let { ctx ->
            orderFeeds.forEach {
                // Each order whose isFirstPrint flag is set is sent to the presenter for printing
                // before it is shown.
                if (it.isFirstPrint) {
                    presenter.printOrder(ctx, it.orderPrintEntity)
                }
            }
            when (refreshType) {
                // A first load replaces the whole list and jumps back to the top.
                RefreshType.FIRST_TIME -> {
                    orderAdapter.setNewData(orderFeeds)
                    root.rvFoOrderFeed.scrollToPosition(0)
                }
                RefreshType.PULL_DOWN -> {
                    // 下拉刷新时，最新订单放到第一位
                    orderFeeds.reversed().forEach {
                        insertFeedItem(it, orderAdapter.data.find {
                            item -> item.orderNumber == it.orderNumber
                        } != null)
                    }
                    presenter
                            .deleteOrders(orderFeeds.map(OrderFeedBean::orderNumber))
                    root.rvFoOrderFeed.scrollToPosition(0)
                }
                // This load-more state is only provisional, because the total-count check below
                // sets it again.
                RefreshType.PULL_UP -> {
                    if (orderFeeds.isEmpty()) {
                        orderAdapter.loadMoreEnd()
                    } else {
                        orderAdapter.loadMoreComplete()
                    }
                    presenter.checkNewOrOverdueOrder(orderFeeds, true)
                    orderAdapter.addData(orderFeeds)
                }
            }

            // Pull times come from the first and last listed orders. The overdue alert receives
            // the full list and its last index, then alert orders are moved to the top.
            if (orderAdapter.data.isNotEmpty()) {
                if (orderFeeds.isNotEmpty()) {
                    val latestUpdatedAt = orderAdapter.data[0].updatedAt
                    val lastOrder = orderAdapter.data[orderAdapter.data.size - 1]
                    presenter
                            .setPullTimes(latestUpdatedAt, lastOrder.updatedAt)
                    presenter
                            .scheduleOverdueAlert(orderAdapter.data, orderAdapter.data.size - 1)
                    moveAlertOrdersToTop()
                }
            } else {
                // With no listed orders, both pull times are cleared.
                presenter.setPullTimes(null, null)
            }

            // This runs after the PULL_UP branch and decides the final load-more state from the
            // total count. With totalOrders 20 and 20 items listed, loading more ends.
            if (orderAdapter.data.size >= totalOrders) {
                orderAdapter.loadMoreEnd()
            } else {
                orderAdapter.loadMoreComplete()
            }
        }
    }

    override fun showDeliveryTip(uid: String, info: DeliveryTipInfo) {
        context?.let {
            // The dialog callback and the text watcher both capture addedTip, so the confirm
            // button sends whatever amount was typed last.
            var addedTip = 0.0
            val view = View.inflate(activity, R.layout.view_order_feed_add_tip, null)
            val fee = info.deliveryPrice
            val previousTip = info.tip
            // On confirm, the new tip and the earlier tip are sent as one rounded, formatted
            // amount, so an earlier tip of 2.0 and a typed 3.5 send 5.5.
            val listener = MaterialDialog.SingleButtonCallback { _, _ ->
                presenter.updateDeliveryTip(uid, (addedTip + previousTip).roundTo().formatMoney())
            }
            view.kvgVofatDispatchPriceDetail.apply {
                addKV("基础配送费", fee.formatYuan(1))
                addKV("已追加小费", previousTip.formatYuan(1))
                setKvTextColor(intArrayOf(getColor(R.color.grey_3), getColor(R.color.grey_3)))
                addKV("本次追加小费:", "", false)
            }
            view.etVofatAddTipAmount.setFormatter(FormatConfig.FormatPatterns.moneyPattern(), "", decimalDigits = 1)
            view.etVofatAddTipAmount.addTextChangedListener(
                    object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            // Empty or non-numeric input counts as 0.0, so the total falls back to
                            // the base fee plus the earlier tip.
                            addedTip = s?.toString()?.toDoubleOrNull() ?: 0.0
                            view.tvVofatTotalDispatchPrice.text = "总计配送费：${(fee + previousTip + addedTip).formatYuan(1)}" +
                                    "（标准配送费${fee.formatYuan(1)}" +
                                    "+小费${previousTip.formatYuan(1)}）"
                        }

                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        }
                    }
            )
            // Sets the same summary before any typing, with no added tip.
            view.tvVofatTotalDispatchPrice.text = "总计配送费：${(fee + previousTip).formatYuan(1)}" +
                    "（标准配送费${fee.formatYuan(1)}" +
                    "+小费${previousTip.formatYuan(1)}）"

            DialogUtils.showCustomDialog(it, "加小费", "确认", "取消", onPositiveCallback = listener, customView = view)
        }
    }

    override fun removedItemByOrderNumber(orderNumber: String, checkContinueLoad: Boolean) {
        // The order is looked up by order number, so the bean may be a different object from the
        // one passed in.
        val removedItem = orderAdapter.data.find { it.orderNumber == orderNumber }
        // An unknown order number does nothing, and ringForRemovedOrder is not called.
        if (removedItem != null) {
            presenter.ringForRemovedOrder(removedItem.updatedAt)
            removeFeedItem(removedItem, checkContinueLoad)
        }
    }

    // Drives only the swipe spinner; load-more progress is handled in refreshOrderList.
    override fun setLoading(active: Boolean) {
        root.srlFoContent.isRefreshing = active
    }

    // While the error view is shown, swiping is turned off, so only the error view's retry can
    // request a reload. Passing false turns swiping back on but leaves the empty view unchanged.
    override fun setNetworkErrorVisible(active: Boolean) {
        root.srlFoContent.isEnabled = !active
        if (active) {
            orderAdapter.setEmptyView(networkErrorViewLazy.value)
        }
    }

    override fun setEmptyState(active: Boolean) {
        if (active) {
            orderAdapter.setEmptyView(noDataViewLazy.value)
        }
    }

    /**
     * 从界面上移除订单
     * @param bean 要移除的订单
     * @param checkContinueLoad 移除后是否刷新列表状态
     */
    private fun removeFeedItem(bean: OrderFeedBean, checkContinueLoad: Boolean) {
        // The bean comes from removedItemByOrderNumber's lookup, so indexOf finds it in the list.
        orderAdapter.data.indexOf(bean).let { position ->
            // 将该条订单在界面上移除
            orderAdapter.data.removeAt(position)
            orderAdapter.removeItem(position)

            LogUtils.debug("notifyItemRemoved", "$checkContinueLoad  ${orderAdapter.data.size}")

            // Only direct removals refresh the overdue alert and the delivery ring. Moves made by
            // insertFeedItem skip this.
            if (checkContinueLoad) {
                presenter.scheduleOverdueAlert(orderAdapter.data, orderAdapter.data.size - 1)
                presenter.checkNewOrOverdueOrder(orderAdapter.data)
                val hasWfDeliverOrder = orderAdapter.data.any { it.status == OrderStatus.WfDeliver.status }
                presenter.updateDeliverExceptionRing(hasWfDeliverOrder)
            }
        }
    }

    // Moving an order that is already listed goes through removedItemByOrderNumber, so
    // ringForRemovedOrder is called for it as well. The false flag skips the alert and ring
    // refresh in removeFeedItem.
    private fun insertFeedItem(bean: OrderFeedBean, needRemove: Boolean) {
        if (needRemove) {
            removedItemByOrderNumber(bean.orderNumber, false)
        }
        orderAdapter.data.add(0, bean)
        orderAdapter.insertItem(0)

        root.rvFoOrderFeed.scrollToPosition(0)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils.debug("setUserVisibleHint", logTag, isVisibleToUser)
        // The tab is recorded only when it becomes visible to the user.
        if (isVisibleToUser) {
            trackTabStatus()
        }
    }

    /**
     * 采集 Tab 信息
     */
    private fun trackTabStatus() {
        // Only these three tab statuses are recorded under "订单处理"; any other value records
        // nothing.
        arguments.getString(OrderFeedPresenterImpl.TAB_STATUS)?.let {
            when (it) {
                "待接单",
                "待配送",
                "配送中" ->
                    ViewPageStack.setStack("订单处理", it)
            }
        }
    }

    /**
     * 检查是否有待接单或异常订单，并将其置顶
     */
    private fun moveAlertOrdersToTop() {
        // An alert order is one waiting for delivery or one whose description contains "异常".
        val alertOrders = orderAdapter.data.filter {
            it.status == OrderStatus.WfDeliver.status || it.description?.contains("异常") ?: false
        }
        val hasAlertOrder = alertOrders.isNotEmpty()
        if (hasAlertOrder) {
            // Each alert order is moved to position 0 in list order, so their order is reversed:
            // alerts X then Y end with Y at 0 and X at 1.
            alertOrders.forEach { insertFeedItem(it, true) }
        }
        // The ring is updated on every call, and it is turned off when no alert order remains.
        presenter.updateDeliverExceptionRing(hasAlertOrder)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // The tab status is stored under TAB_STATUS, the key that createOrderFeedPresenter and
    // trackTabStatus read back.
    companion object Factory {
        /**
         * Create a new instance of the fragment which shows orders by given
         * tab status
         *
         * @param tabStatus The tab status.
         */
        fun newInstance(tabStatus: String): OrderFeedFragment =
                withArguments(OrderFeedFragment()) { bundle ->
                    bundle.putString(OrderFeedPresenterImpl.TAB_STATUS, tabStatus)
                }
    }
}
