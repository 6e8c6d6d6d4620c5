/*
 * Receives messages from the igexin push SDK, and only pass-through message data leads to real
 * work. The payload bytes are parsed from JSON into PushOrderDataInfo, and the updatedAt time is
 * compared with last-refresh times read from preferences, which this code reads but never writes.
 * A newer push makes it post refresh or remove events on RxBus and sometimes start a ring; the
 * notification carried in the payload is shown last. An old order push returns early and shows
 * nothing, while an old config push only suppresses the event and the notification.
 */
package com.cyvonia.business.takeaway.service

import android.content.Context
import com.google.gson.Gson
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.PushManager
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.event.ConfigRefreshEvent
import com.cyvonia.business.takeaway.model.event.OrderFeedRefreshEvent
import com.cyvonia.business.takeaway.model.event.OrderFeedRemoveEvent
import com.cyvonia.business.takeaway.model.info.PushOrderDataInfo
import com.cyvonia.business.takeaway.tool.NotificationHelper
import com.cyvonia.business.takeaway.tool.PreferenceDelegate
import com.cyvonia.business.takeaway.tool.RxBus
import com.cyvonia.business.takeaway.tool.TakeawayRingManager
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.util.StringHelper

/**
 * 个推事件Service
 *
 */
class ZGTIntentService : GTIntentService() {

    /**
     * 当SDK有新pid时触发
     */
    override fun onReceiveServicePid(context: Context, pid: Int) {
        LogUtils.debug(TAG, "-------onReceiveServicePid $pid")
    }

    /**
     * 透传数据消息回调
     */
    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage) {
        val appid = msg.appid
        val taskId = msg.taskId
        val messageId = msg.messageId
        val payload = msg.payload
        val pkgName = msg.pkgName
        val clientId = msg.clientId
        // Feedback with this code is sent for every message before the payload is checked, so even
        // a null payload is acknowledged.
        val result = PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 90001)
        LogUtils.debug(TAG, "--------call sendFeedbackMessage = ${if (result) "success" else "failed"}")
        LogUtils.debug(TAG, "--------onReceiveMessageData -> appid = $appid\ntaskid = $taskId\nmessageid = $messageId\npkg = $pkgName\ncid = $clientId")

        if (payload == null) {
            LogUtils.error(TAG, "--------receiver payload = null")
            return
        }
        // String(payload) decodes with the platform default charset, which is UTF-8 on Android.
        val dataString = String(payload)
        LogUtils.debug(TAG, "--------receiver payload = $dataString")

        // The flag starts true, so push types other than config and order, and order statuses
        // without a time check, still show their notification.
        var notificationShowAble = true
        val dataInfo = Gson().fromJson<PushOrderDataInfo>(dataString, PushOrderDataInfo::class.java)
        val pushTime = StringHelper.parseTimestamp(dataInfo.updatedAt)
        when (dataInfo.pushType) {
            "config" -> {//配置
                // The role decides which preference holds the last config time: BOSS_ALL reads
                // "latest_time_bg_info", any other role reads "latest_time_business_info", and
                // both default to -1.
                val lastTime = when (Store.Session.accountRole) {
                    Constants.AccountRole.BOSS_ALL -> {
                        var groupConfigTime by PreferenceDelegate("latest_time_bg_info", -1L)
                        groupConfigTime
                    }
                    else -> {
                        var businessInfoTime by PreferenceDelegate("latest_time_business_info", -1L)
                        businessInfoTime
                    }
                }
                // For example, a push at 1000 against a stored 1000 is not newer, so no
                // ConfigRefreshEvent is posted and no notification is shown.
                notificationShowAble = pushTime > lastTime
                if (notificationShowAble)
                    RxBus.post(ConfigRefreshEvent())
            }
            "order" -> {//订单

                val orderStatus = dataInfo.orderChangedStatusStatus
                when (orderStatus.pullTabStatus) {
                    Constants.Order.OrderStatus.WfBusinessAccept.status -> {//待接单
                        // The delegate is declared with val, so this only reads the stored time
                        // for the pending-accept tab.
                        val lastTime by PreferenceDelegate("latest_time_feed_new", -1L)
                        notificationShowAble = pushTime > lastTime
                        if (notificationShowAble) {//需要刷新,待接单且大于上次更新时间
                            RxBus.post(OrderFeedRefreshEvent("待接单"))
                            TakeawayRingManager.startRing(10)
                        } else {
                            // Returning, instead of falling through, also skips the notification
                            // block at the end for an outdated push.
                            return
                        }
                    }
                    "wf_deliver_all" -> {//等待配送待配送
                        val lastTime by PreferenceDelegate("latest_time_feed_exception", -1L)
                        notificationShowAble = pushTime > lastTime
                        if (notificationShowAble) {
                            RxBus.post(OrderFeedRefreshEvent("待配送"))
                            val notification = dataInfo.notification
                            // The refresh event is posted either way; ring 12 starts only when the
                            // payload's notification carries a voice value.
                            if (notification?.voice != null) {
                                TakeawayRingManager.startRing(12)
                            }
                        } else {
                            return
                        }
                    }
                    // Delivering, Delivered and Closed are not compared with any stored time, so
                    // the flag stays true and their notification shows whenever one is present.
                    Constants.Order.OrderStatus.Delivering.status -> {//配送中
                        RxBus.post(OrderFeedRefreshEvent("配送中"))
                    }
                    Constants.Order.OrderStatus.Delivered.status -> {//已送达
                        // Delivered and Closed orders are removed by number instead of reloading
                        // the tab, each as a one-item list built from deliveredOrderNumber.
                        RxBus.post(OrderFeedRemoveEvent("配送中", listOf(orderStatus.deliveredOrderNumber)))
                    }
                    Constants.Order.OrderStatus.Closed.status -> {
                        RxBus.post(OrderFeedRemoveEvent("已关闭", listOf(orderStatus.deliveredOrderNumber)))
                    }
                }
            }
        }
        //展示通知栏
        dataInfo.notification?.let {
            if (notificationShowAble)
                NotificationHelper.showNotification(this, it)
        }


    }

    /**
     * cid 收信息
     */
    override fun onReceiveClientId(context: Context, clientId: String) {
        // Client id, online state, command results, and notification arrival or click are only
        // logged here; nothing is stored or forwarded.
        LogUtils.debug(TAG, "--------onReceiveClientId clientId = $clientId")
    }

    /**
     * sdk 在线状态
     */
    override fun onReceiveOnlineState(context: Context, online: Boolean) {
        LogUtils.debug(TAG, "--------onReceiveOnlineState ${if (online) "online" else "offline"}")

    }

    /**
     * sdk 命令返回
     */
    override fun onReceiveCommandResult(context: Context, cmdMessage: GTCmdMessage) {
        LogUtils.debug(TAG, "--------onReceiveCommandResult -> $cmdMessage")

    }

    /**
     * 通知到达
     */

    override fun onNotificationMessageArrived(context: Context?, message: GTNotificationMessage?) {
        LogUtils.debug(TAG, "--------onNotificationMessageArrived -> $message")
    }

    /**
     * 通知被点击
     */
    override fun onNotificationMessageClicked(context: Context?, message: GTNotificationMessage?) {

        LogUtils.debug(TAG, "--------onNotificationMessageClicked -> $message")
    }


    companion object IntentServiceCompanion {
        const val TAG = "TakeawayZGTIntentService"
    }
}
