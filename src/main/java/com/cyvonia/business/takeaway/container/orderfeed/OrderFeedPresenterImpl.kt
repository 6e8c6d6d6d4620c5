/*
 * Drives one order-feed tab: it loads orders for the tab and hands them to the view, sends order
 * actions to TakeawayApi, and plays or stops reminder rings and notifications. attach subscribes
 * to the RxBus events and to an internal refresh stream, then sends a FIRST_TIME refresh. Every
 * refresh goes through refreshOrders, is throttled, and then refreshData routes it by mTabStatus.
 * Waiting tabs page by update time through loadOrders, and history tabs page by offset through
 * loadOrdersByTab. Action results fan out to other tabs as OrderFeedRefreshEvent or
 * OrderFeedRemoveEvent, and each subscription and request disposable goes into mDisposables, which
 * detach clears.
 */
package com.cyvonia.business.takeaway.container.orderfeed

import android.content.Context
import com.cyvonia.business.takeaway.constants.Constants.AccountRole
import com.cyvonia.business.takeaway.constants.Constants.Order.OrderStatus
import com.cyvonia.business.takeaway.constants.Constants.RefreshType
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.event.BusinessGroupConfigChangedEvent
import com.cyvonia.business.takeaway.model.event.BusinessInfoChangedEvent
import com.cyvonia.business.takeaway.model.event.OrderFeedRefreshEvent
import com.cyvonia.business.takeaway.model.event.OrderFeedRemoveEvent
import com.cyvonia.business.takeaway.model.info.DeliverManInfo
import com.cyvonia.business.takeaway.model.info.Notification
import com.cyvonia.business.takeaway.model.info.OrderFeedBean
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.print.PrintManager
import com.cyvonia.business.takeaway.print.StreamWritable
import com.cyvonia.business.takeaway.tool.NotificationHelper
import com.cyvonia.business.takeaway.tool.PreferenceDelegate
import com.cyvonia.business.takeaway.tool.RxBus
import com.cyvonia.business.takeaway.tool.TakeawayRingManager
import com.cyvonia.business.takeaway.tool.retryOnError
import com.cyvonia.business.takeaway.tool.subscribeOnMain
import com.cyvonia.business.uilib.util.StringHelper
import com.cyvonia.business.uilib.util.ZHException
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * description: 动态列表 presenter 承接 订单列表、订单过期检测、订单刷新等
 *
 */
class OrderFeedPresenterImpl(private val mView: OrderFeedContract.OrderFeedView, private var mTabStatus: String) :
    OrderFeedContract.OrderFeedPresenter {
    /**
     * The value of this key is the tab status string that mTabStatus is matched against
     * throughout, so it must be one of the six strings in mTypeWaiting or mTypeHistory.
     */
    companion object {
        /** Argument key of the feed's tab status (待接单, 待配送, 配送中, 全部, 已完成, 已关闭). */
        const val TAB_STATUS = "tab_status"
    }

    /**
     * These are the paging anchors for the waiting tabs and stay null until the view calls
     * setPullTimes. A FIRST_TIME refresh resets both to null, so the next request is sent without
     * time bounds.
     */
    private var pullDownTime: String? = null
    private var pullUpTime: String? = null
    /**
     * This holds the bus subscriptions, the refresh stream, every API request (added in
     * doOnSubscribe) and each overdue timer, so detach can cancel them all together.
     */
    private val mDisposables = CompositeDisposable()
    /**
     * The emitter is captured when observerRxBus subscribes, so it is null before attach, and
     * refreshOrders does nothing until then.
     */
    private var mRefreshEmitter: ObservableEmitter<RefreshType>? = null
    /**
     * This is the current overdue polling timer. Only one timer is kept, so a new schedule, a
     * store switch or a stop disposes the previous one first.
     */
    private var mTimer: Disposable? = null

    //正在进行中的
    private val mTypeWaiting =
        setOf(
            "待接单",
            "待配送",
            "配送中"
        )
    //历史记录中的
    private val mTypeHistory =
        setOf(
            "全部",
            "已完成",
            "已关闭"
        )
    /**
     * This is the latest pull-down time in milliseconds for the 待接单 tab, stored through
     * PreferenceDelegate with -1 as its default. Only setPullTimes writes it.
     */
    private var timestampAccept: Long by PreferenceDelegate("latest_time_feed_new", -1L)
    /**
     * This is the same kind of value for the 待配送 tab, written only by setPullTimes while that tab
     * is active.
     */
    private var timestampDeliver: Long by PreferenceDelegate("latest_time_feed_exception", -1L)
    private var mStartTime: String
    private var mEndTime: String

    /**
     * Both ends of the history range start as today's date in yyyy-MM-dd form in the default
     * locale, so a history tab first shows only today's orders.
     */
    init {
        val currentDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        mStartTime = currentDate
        mEndTime = currentDate
    }

    //view绑定，订阅事件并刷新数据
    override fun attach() {
        // The subscriptions must come first, because observerRxBus creates the refresh emitter and
        // refreshOrders drops the event while that emitter is still null.
        observerRxBus()
        refreshOrders(RefreshType.FIRST_TIME)
    }

    /**
     * description:刷新数据
     *
     * @param type 刷新类型 ：第一次进入 FIRST_TIME;
     *                      拉取最新数据 PULL_DOWN,
     *                      拉取更多(loadMore) PULL_UP
     */
    private fun refreshData(type: RefreshType) {
        // FIRST_TIME clears both anchors before routing, so loadOrders sends no time bounds. The
        // stored tab timestamps are kept, since setPullTimes only writes them when pullDown is
        // non-null.
        if (type == RefreshType.FIRST_TIME) {
            setPullTimes(null, null)
        }
        // A status in neither set falls through both branches, and no request is made.
        when (mTabStatus) {
            in mTypeWaiting -> {
                loadOrders(type)
            }
            in mTypeHistory -> {
                // History tabs have no incremental pull-down. PULL_DOWN and FIRST_TIME are both
                // sent as FIRST_TIME, which resets the page offset to 0 and reloads from the first
                // page.
                when (type) {
                    RefreshType.PULL_UP -> {
                        loadOrdersByTab(mStartTime, mEndTime, type)
                    }
                    else -> {
                        loadOrdersByTab(mStartTime, mEndTime, RefreshType.FIRST_TIME)

                    }
                }
            }
        }
    }


    /**
     * description: 刷新订单列表--做了节流处理，1s 内多次 refresh 只执行第一个
     */
    override fun refreshOrders(type: RefreshType) {
        // The event goes through throttleFirst(1, SECONDS), so only the first call in each
        // one-second window reaches refreshData. For example, FIRST_TIME at 0 s followed by
        // PULL_DOWN at 0.4 s runs only FIRST_TIME.
        mRefreshEmitter?.onNext(type)
    }

    /**
     * description: 拉取订单数据
     *
     * @param type 每次拉取数据的方式，FIRST_TIME 第一次进入，PULL_DOWN 拉取最新数据，PULL_UP 加载更多数据
     */
    private fun loadOrders(type: RefreshType) {
        // Each refresh type sets at most one bound. FIRST_TIME sends none, PULL_DOWN sends
        // pullDownTime as the lower bound, and PULL_UP sends pullUpTime as the upper bound.
        var updatedAtStart: String? = null
        var updatedAtEnd: String? = null
        when (type) {
            RefreshType.FIRST_TIME -> {
            }
            RefreshType.PULL_DOWN -> updatedAtStart = pullDownTime
            RefreshType.PULL_UP -> updatedAtEnd = pullUpTime
            else -> {
            }
        }
        // This maps a waiting tab to its server status, with 待配送 sent as the literal
        // wf_deliver_all. refreshData only calls this method for waiting tabs, so the throw is
        // reached only by a direct call from a history tab.
        val status = when (mTabStatus) {
            "待接单" ->
                OrderStatus.WfBusinessAccept.status
            "待配送" ->
                "wf_deliver_all"
            "配送中" ->
                OrderStatus.Delivering.status
            else -> throw RuntimeException("mTabStatus 不合法")
        }
        // The view gets back the same type it asked for, so it can tell whether to replace,
        // prepend or append the list. A null data field becomes an empty list.
        TakeawayApi.getOrderFeed(status, updatedAtStart, updatedAtEnd)
            .subscribeOnMain { mView.setLoading(true) }
            .retryOnError()
            .doOnSubscribe { mDisposables.add(it) }
            .doOnSuccess {
                mView.setLoading(false)
                val beanList = it.data ?: emptyList()
                mView.refreshOrderList(beanList, it.totalCount, type)
            }.doOnError {
                mView.showThrowableError(it, true, "查询失败")
            }.subscribe()
    }

    /**
     * This is the number of history rows already loaded, and it is sent as the offset of the next
     * page.
     */
    private var mPageOffset = 0

    /**
     * description: 历史动态 按时间范围查询 订单
     *
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param type  第一次请求 or  上拉加载更多
     */
    private fun loadOrdersByTab(startTime: String?, endTime: String?, type: RefreshType) {
        // FIRST_TIME and PULL_DOWN restart at offset 0, while PULL_UP keeps the running offset so
        // the next page continues where the last one ended.
        when (type) {
            RefreshType.FIRST_TIME -> {
                mPageOffset = 0
            }
            RefreshType.PULL_DOWN -> {
                mPageOffset = 0
            }
            else -> {
            }
        }
        val deliveredStatus = OrderStatus.Delivered.status
        val closedStatus = OrderStatus.Closed.status
        // The tab decides which statuses are sent. 全部 passes both delivered and closed, 已关闭 passes
        // only closed, and 已完成 passes only delivered. Any other tab returns without a request.
        val call = when (mTabStatus) {
            "全部" ->
                TakeawayApi.getHistoryOrderFeed(
                    deliveredStatus,
                    closedStatus,
                    startTime,
                    endTime,
                    offset = mPageOffset
                )
            "已关闭" ->
                TakeawayApi.getHistoryOrderFeed(
                    null,
                    closedStatus,
                    startTime,
                    endTime,
                    offset = mPageOffset
                )
            "已完成" ->
                TakeawayApi.getHistoryOrderFeed(
                    deliveredStatus,
                    null,
                    startTime,
                    endTime,
                    offset = mPageOffset
                )
            else -> return
        }
        call
            .subscribeOnMain { mView.setLoading(true) }
            .retryOnError()
            .doOnSubscribe { mDisposables.add(it) }
            .doOnSuccess {
                mView.setLoading(false)
                val data = it.data ?: emptyList()
                // The offset grows by the rows actually received. For example, a first page of 20
                // gives offset 20, and a following PULL_UP returning 15 gives offset 35.
                mPageOffset += data.size
                mView.refreshOrderList(data, it.totalCount, type)
            }.doOnError {
                mView.showThrowableError(it, true, "查询失败")
            }.subscribe()
    }

    /**
     * description:接单
     * @param uid 接单订单id
     * @param onAcceptOrderSuccess 接单成功回调
     */
    override fun confirmOrder(uid: String, onAcceptOrderSuccess: () -> Unit) {
        // Accepting moves the order to business_accepted. On success the caller's callback runs
        // first, then the indicator closes, and then the 待配送 tab is told to refresh, since the
        // accepted order should now appear there.
        TakeawayApi.updateOrderStatus(uid, "business_accepted")
            .subscribeOnMain { mView.setLoadingIndicator(true, "接单中") }
            .retryOnError()
            .doOnSubscribe { mDisposables.add(it) }
            .doOnSuccess {
                onAcceptOrderSuccess.invoke()
                mView.setLoadingIndicator(false)
                RxBus.post(
                    OrderFeedRefreshEvent("待配送")
                )
            }.doOnError { throwable ->
                logOrderError(uid, throwable, "待配送")
                // logOrderError only handles the server's illegal-state error, and the failure
                // message is shown in every case.
                mView.showThrowableError(throwable, message = "接单失败")
            }.subscribe()
    }

    /**
     * description: 动态卡片按钮点击退单
     *
     * @param uid 退单id
     */
    override fun rejectOrder(uid: String) {
        // On success the card is removed locally and no other tab is told. On failure
        // logOrderError is called without a tab, so even an illegal-state error only removes the
        // card.
        TakeawayApi.rejectOrder(uid)
            .subscribeOnMain { mView.setLoadingIndicator(true, "退单中") }
            .retryOnError()
            .doOnSubscribe { mDisposables.add(it) }
            .doOnSuccess {
                mView.setLoadingIndicator(false)
                mView.removedItemByOrderNumber(uid)
            }.doOnError {
                logOrderError(uid, it)
                mView.showThrowableError(it, message = "退单失败")
            }.subscribe()
    }

    /**
     * description: 更新小费信息
     *
     * @param uid 订单编号
     * @param tip 新的外卖小费
     */
    override fun updateDeliveryTip(uid: String, tip: String) {
        // Only the indicator is updated on success, and the view gets no new tip value here.
        TakeawayApi.updateDeliveryTip(uid, tip)
            .subscribeOnMain { mView.setLoadingIndicator(true, "更新小费") }
            .retryOnError()
            .doOnSubscribe { mDisposables.add(it) }
            .doOnSuccess {
                mView.setLoadingIndicator(false)
            }.doOnError {
                mView.showThrowableError(it, message = "小费更新失败")
            }.subscribe()
    }

    /**
     * description: 查询小费信息
     *
     * @param uid 订单id
     */
    override fun loadDeliveryTip(uid: String) {
        // The fetched tip is passed to the view together with its uid, so the view can attach it
        // to the right card.
        TakeawayApi.getDeliveryTip(uid)
            .subscribeOnMain { mView.setLoadingIndicator(true, "查询小费信息") }
            .retryOnError()
            .doOnSubscribe { mDisposables.add(it) }
            .doOnSuccess {
                mView.setLoadingIndicator(false)
                mView.showDeliveryTip(uid, it)
            }.doOnError {
                mView.showThrowableError(it, message = "小费查询失败")
            }.subscribe()
    }

    /**
     * The partner value "self" only changes the indicator and error texts, and any other value
     * uses the third-party texts. On success the current tab itself is asked to refresh.
     */
    override fun updateOrderDelivery(
        uid: String,
        deliveryPartner: String,
        onUpdateDeliverySuccess: () -> Unit
    ) {
        var loadTitle = "请求第三方配送"
        var errorMessage = "第三方配送失败"
        if (deliveryPartner == "self") {
            loadTitle = "自配送"
            errorMessage = "自配送失败"
        }
        TakeawayApi.updateDeliveryPartner(uid, deliveryPartner)
            .subscribeOnMain { mView.setLoadingIndicator(true, loadTitle) }
            .retryOnError()
            .doOnSubscribe { mDisposables.add(it) }
            .doOnSuccess {
                mView.setLoadingIndicator(false)
                onUpdateDeliverySuccess.invoke()

                RxBus.post(OrderFeedRefreshEvent(mTabStatus))
            }.doOnError {
                logOrderError(uid, it, mTabStatus)
                mView.showThrowableError(it, message = errorMessage)
            }.subscribe()
    }


    /**
     * description: 更新订单状态（送达 or  配送中）
     *
     * @param uid
     * @param status  当前订单的状态
     * @param onUpdateStatusSuccess 更新订单状态成功的回调
     */
    override fun updateOrderStatus(uid: String, status: String, onUpdateStatusSuccess: () -> Unit) {
        // After success, only Delivering and Delivered are acted on. Delivering runs the callback
        // and refreshes the 配送中 tab, while Delivered removes the card without calling the
        // callback. Any other status just closes the indicator.
        TakeawayApi.updateOrderStatus(uid, status)
            .subscribeOnMain { mView.setLoadingIndicator(true, "更新订单状态") }
            .retryOnError()
            .doOnSubscribe { mDisposables.add(it) }
            .doOnSuccess {
                mView.setLoadingIndicator(false)
                when (status) {
                    OrderStatus.Delivering.status -> {
                        onUpdateStatusSuccess.invoke()
                        RxBus.post(
                            OrderFeedRefreshEvent("配送中")
                        )
                    }
                    OrderStatus.Delivered.status -> {
                        mView.removedItemByOrderNumber(uid)
                    }
                }

            }.doOnError {
                // An illegal-state failure during Delivering removes the card and refreshes 配送中.
                // During Delivered it only removes the card.
                when (status) {
                    OrderStatus.Delivering.status -> logOrderError(
                        uid,
                        it,
                        "配送中"
                    )
                    OrderStatus.Delivered.status -> logOrderError(uid, it)
                }
                mView.showThrowableError(it, message = "状态更新失败")
            }.subscribe()
    }

    /**
     * description:选择骑手
     *
     * @param uid 订单uid
     * @param onPullSuccess 选择骑手成功后，将骑手信息传出
     */
    override fun selectDeliverman(uid: String, onPullSuccess: (DeliverManInfo) -> Unit) {
        // The fetched rider info is passed to the caller's callback rather than to the view.
        TakeawayApi.getDeliverMan(uid)
            .subscribeOnMain { mView.setLoadingIndicator(true, "获取骑手信息") }
            .retryOnError()
            .doOnSubscribe { mDisposables.add(it) }
            .doOnSuccess {
                mView.setLoadingIndicator(false)
                onPullSuccess.invoke(it)
            }.doOnError {
                mView.showThrowableError(it, message = "骑手信息获取失败")
            }.subscribe()
    }

    /**
     * description: 订单状态非法时，移除该订单并刷新对应看板
     */
    private fun logOrderError(uid: String, throwable: Throwable, tab: String? = null) {
        // Only a ZHException whose errMsg contains this server text is handled. The card is
        // removed, and a tab refresh is posted only when a tab is given. Any other error is left
        // to the caller's showThrowableError.
        if (throwable is ZHException && throwable.errMsg.contains("不能改变order状态，处于非法的order状态")) {
            mView.removedItemByOrderNumber(uid)
            if (tab != null) {
                RxBus.post(OrderFeedRefreshEvent(tab))
            }
        }
    }

    /**
     * description:订阅rxbus 相应事件
     */
    private fun observerRxBus() {
        //刷新订单列表
        mDisposables.add(
            Observable.create<RefreshType> {
                // create runs its block when subscribed, which happens right away inside this add,
                // so the emitter exists as soon as observerRxBus returns.
                mRefreshEmitter = it
            }.throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    refreshData(it)
                })
        //订单状态信息变化,刷新rv数据
        mDisposables.add(RxBus.observe(OrderFeedRefreshEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Events meant for other tabs are ignored. A history tab reloads from offset 0,
                // and a waiting tab does an incremental PULL_DOWN from pullDownTime.
                if (it.tab == mTabStatus) {
                    if (it.tab in mTypeHistory) {
                        refreshOrders(RefreshType.FIRST_TIME)
                    } else {
                        refreshOrders(RefreshType.PULL_DOWN)
                    }
                }
            })

        //其他看板移除订单,刷新rv数据
        mDisposables.add(RxBus.observe(OrderFeedRemoveEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event ->
                val orderNumberList = event.orderNumberList
                val size = orderNumberList.size
                // Only waiting tabs remove cards. The second argument is true only for the last
                // uid, so for three uids the view gets false, false and then true.
                when (mTabStatus) {
                    in mTypeWaiting -> when {
                        event.tab == "已关闭" -> {
                            for ((index, item) in orderNumberList.withIndex()) {
                                mView.removedItemByOrderNumber(
                                    item,
                                    index == size - 1
                                )
                            }
                        }
                        event.tab == mTabStatus -> {
                            for ((index, item) in orderNumberList.withIndex()) {
                                mView.removedItemByOrderNumber(
                                    item,
                                    index == size - 1
                                )
                            }
                        }
                    }
                }
            })
        //切换门店时订阅 门店信息
        mDisposables.add(
            RxBus.observe(BusinessInfoChangedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Only a change of store uid matters here. The old store's overdue timer is
                    // dropped and rings 10, 11 and 12 are stopped along with all others before
                    // reloading for the new store.
                    if (it.oldInfo?.uid != it.newInfo?.uid) {
                        mTimer?.dispose()
                        TakeawayRingManager.stopAll()// 停止播放语音
                        TakeawayRingManager.stop(10)
                        TakeawayRingManager.stop(11)
                        TakeawayRingManager.stop(12)
                        refreshOrders(RefreshType.FIRST_TIME)
                    }

                }
        )
        //订阅业务分组配置变化
        mDisposables.add(RxBus.observe(BusinessGroupConfigChangedEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // A config change with the same uid does not cause a reload.
                if (it.newConfig?.uid != it.oldConfig?.uid) {
                    refreshOrders(RefreshType.FIRST_TIME)
                }
            })

    }

    /**
     * description: 从其他看板删除拉取的订单
     *
     * @param orderNumberList 待删除的订单Id
     */
    override fun deleteOrders(orderNumberList: List<String>) {
        // The targets are the waiting tabs other than the current one. From 待接单 the uids go to 待配送
        // and 配送中, and from a history tab, where minus removes nothing, they go to all three.
        val removedPages = mutableSetOf<String>().apply {
            addAll(mTypeWaiting)
        }.minus(mTabStatus)
        for (item in removedPages) {
            RxBus.post(OrderFeedRemoveEvent(item, orderNumberList))
        }
    }

    /**
     * description:设置请求的 startTime 、endTime
     *
     * @param pullDown 拉取最新数据的请求时间
     * @param pullUp 加载更多的请求时间
     */
    override fun setPullTimes(pullDown: String?, pullUp: String?) {
        // Both anchors are replaced as given. The stored tab timestamp is updated only from a
        // non-null pullDown, and only on 待接单 or 待配送.
        pullDownTime = pullDown
        pullUpTime = pullUp
        //设置最新时间
        if (pullDownTime != null) {
            when (mTabStatus) {
                "待接单" ->
                    timestampAccept = pullDownTime?.let { StringHelper.toTimeMillis(it) } ?: -1L
                "待配送" ->
                    timestampDeliver = pullDownTime?.let { StringHelper.toTimeMillis(it) } ?: -1L
            }
        }
    }

    /**
     * description: 历史订单查询条件时间
     *
     * @param newStartTime  开始时间
     * @param newEndTime 结束时间
     */
    fun setTimeRange(newStartTime: String, newEndTime: String) {
        // Only the stored range changes, and it takes effect at the next history load. switchTab
        // calls this before refreshing.
        mStartTime = newStartTime
        mEndTime = newEndTime
    }

    /**
     * description: 订单超时提醒逻辑
     *
     * @param orderFeedBeans
     * @param startIndex
     */
    override fun scheduleOverdueAlert(orderFeedBeans: List<OrderFeedBean>, startIndex: Int) {
        // This walks the list from startIndex down to index 0, one order at a time. When the index
        // drops below 0, or the account is BOSS_ALL, the timer is disposed and the walk ends. Tabs
        // other than 待接单 are left untouched.
        val isAcceptTab = mTabStatus == "待接单"
        //超时提醒
        if (isAcceptTab) {
            if (startIndex >= 0 && Store.Session.accountRole != AccountRole.BOSS_ALL) {
                // This is the latest update time already alerted for the current business, stored
                // through PreferenceDelegate under the business uid with -1 as its default.
                var timestampOverdue: Long by PreferenceDelegate(Store.Session.currentBusinessUid, -1L)
                val updateTime = orderFeedBeans[startIndex].updatedAt
                val updateTimeStamp = StringHelper.toTimeMillis(updateTime)
                // An order at or before that stored time has already been alerted, so it is
                // skipped straight to startIndex - 1. The exception is the "loop" setting, which
                // re-arms the timer even for these orders.
                if (timestampOverdue >= updateTimeStamp
                    && Store.Session.currentBusiness.voiceConfigs.overdueOrder != "loop"
                ) {
                    scheduleOverdueAlert(orderFeedBeans, startIndex - 1)
                } else {
                    mTimer?.dispose()
                    // The timer checks the order's age at once and then every 10 seconds on a new
                    // thread. The first time the age passes 600000 ms (10 minutes), it rings,
                    // notifies, stops itself and moves on.
                    mTimer = Observable.interval(0L, 10L, TimeUnit.SECONDS)
                        .observeOn(Schedulers.newThread())
                        .doOnNext {
                            // 超过 10 分钟
                            if (StringHelper.elapsedMillis(updateTime) > 600000) {
                                TakeawayRingManager.play(11)
                                NotificationHelper.show(
                                    mView.getContext(),
                                    Notification(
                                        "你有外卖订单快过期啦，请及时处理",
                                        "订单过期",
                                        null
                                    )
                                )
                                mTimer?.dispose()
                                // The stored time only moves forward, so an older order can never
                                // pull it back and cause orders already alerted to fire again.
                                if (timestampOverdue < updateTimeStamp) {
                                    timestampOverdue = updateTimeStamp
                                }
                                // The recursion runs on the timer thread after this timer has been
                                // disposed, and it replaces mTimer with the next order's timer.
                                // For a list of 3 starting at index 2, the checks go 2, 1, 0 and
                                // then -1, which disposes the timer.
                                scheduleOverdueAlert(orderFeedBeans, startIndex - 1)
                            }
                        }.subscribe(NoOpLongConsumer)
                    // Adding each timer to mDisposables lets detach stop whichever timer is still
                    // polling.
                    mTimer?.let { mDisposables.add(it) }
                }
            } else {
                mTimer?.dispose()
            }
        }
    }

    /**
     * description: 待接单看板根据订单时间播放或停止过期提醒
     *
     * @param orderFeedBeans
     * @param shouldNotify true 时提醒，false 时停止提醒
     */
    override fun checkNewOrOverdueOrder(orderFeedBeans: List<OrderFeedBean>, shouldNotify: Boolean) {
        // With shouldNotify true, one ring and one notification are sent if any order is older
        // than 10 minutes. With it false, ring 11 stops when every order is younger than 10
        // minutes, which is also the case for an empty list, and ring 10 stops only when the list
        // is empty.
        if (mTabStatus == "待接单") {
            if (shouldNotify) {
                // This alerts when any order is over 10 minutes old, except for BOSS_ALL accounts
                // or "loop" mode.
                if (orderFeedBeans.any { StringHelper.elapsedMillis(it.updatedAt) > 600000 }
                    && Store.Session.accountRole != AccountRole.BOSS_ALL
                    && Store.Session.currentBusiness.voiceConfigs.overdueOrder != "loop"
                ) {
                    TakeawayRingManager.play(11)
                    NotificationHelper.show(
                        mView.getContext(),
                        Notification(
                            "你有外卖订单快过期啦，请及时处理",
                            "订单过期",
                            null
                        )
                    )
                }
            } else {
                if (orderFeedBeans.all { StringHelper.elapsedMillis(it.updatedAt) < 600000 }) {
                    TakeawayRingManager.stop(11)
                }
                if (orderFeedBeans.isEmpty()) {
                    TakeawayRingManager.stop(10)
                }
            }
        }
    }

    /**
     * description: 有新动态时按语音配置播放提醒
     *
     * @param updatedTime 动态更新时间
     */
    override fun ringForRemovedOrder(updatedTime: String) {
        // BOSS_ALL accounts never ring here. On 待接单, ring 11 plays three times only when newOrder
        // is "three" and the update is not newer than the stored overdue time. On 待配送, ring 12
        // plays three times when deliverException is "three".
        if (Store.Session.accountRole != AccountRole.BOSS_ALL) {
            if (mTabStatus == "待接单"
                && Store.Session.currentBusiness.voiceConfigs.newOrder == "three"
            ) {
                var timestampOverdue: Long by PreferenceDelegate(Store.Session.currentBusinessUid, -1L)
                if (StringHelper.toTimeMillis(updatedTime) <= timestampOverdue) {
                    TakeawayRingManager.playThreeTimes(11)
                }
            } else if (mTabStatus == "待配送"
                && Store.Session.currentBusiness.voiceConfigs.deliverException == "three"
            ) {
                TakeawayRingManager.playThreeTimes(12)
            }
        }
    }

    /**
     * description: 打印订单（总账号仅在 force 时打印）
     */
    override fun printOrder(
        context: Context,
        printableList: ArrayList<StreamWritable>,
        force: Boolean
    ) {

        // With force set, every role prints. Otherwise BOSS_ALL accounts skip printing.
        if (force) {
            PrintManager.print(context, printableList)
        } else {
            //帐号不是总账号 打印
            if (Store.Session.accountRole != AccountRole.BOSS_ALL) {
                PrintManager.print(context, printableList)
            }
        }
    }

    /**
     * description: 刷新状态变化时处理待配送看板的提醒
     */
    override fun updateDeliverExceptionRing(hasExceptionOrder: Boolean) {
        // 当是待配送的看板且更新状态完毕,停止异常提醒
        if (mTabStatus == "待配送" && !hasExceptionOrder) {
            // Ring 12 stops once the "待配送" list holds no such order.
            TakeawayRingManager.stop(12)
        }
    }

    /**
     * description: 脱离绑定
     */
    override fun detach() {
        // clear disposes everything but keeps the container usable, so a later attach can add new
        // subscriptions. The refresh emitter created by an earlier attach is disposed along with
        // them.
        mDisposables.clear()
    }

    /**
     * description: 切换看板并按新的时间范围刷新
     */
    override fun switchTab(tabStatus: String, start: String, end: String) {
        // The range and tab are set before the refresh so that the throttled refreshData reads the
        // new values. A switch made within one second of another refresh is dropped by the
        // throttle.
        setTimeRange(start, end)
        mTabStatus = tabStatus
        refreshOrders(RefreshType.FIRST_TIME)
    }

}
