package com.cyvonia.business.takeaway.container.ordercenter

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.service.ZGTIntentService
import com.cyvonia.business.takeaway.service.ZGTPushService
import com.cyvonia.business.takeaway.testing.StandIn
import com.cyvonia.business.takeaway.testing.openOrderCenter
import com.cyvonia.business.takeaway.testing.orders
import com.cyvonia.business.takeaway.testing.statusOf
import com.igexin.sdk.PushManager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OrderAlertTest {

    /** A new order placed on the server reaches the open 待接单 feed through the push service, with a notification. */
    @Test
    fun newOrderPushRefreshesTheFeedAndNotifies() {
        StandIn.loginManager()
        val application = RuntimeEnvironment.getApplication()
        PushManager.getInstance().initialize(application, ZGTPushService::class.java)
        PushManager.getInstance().registerPushIntentService(application, ZGTIntentService::class.java)
        TakeawayApi.registerPushChannel("getui", PushManager.getInstance().getClientid(application)).blockingGet()
        val (accept, _, _) = openOrderCenter()
        StandIn.awaitUntil { accept.orders().isNotEmpty() }
        Thread.sleep(1100)

        val number = StandIn.placeOrder("推送客")
        StandIn.awaitUntil(20000) {
            // The push stand-in starts the intent service for each message, as Android would run it.
            shadowOf(application).nextStartedService?.let { intent ->
                if (intent.component?.className == ZGTIntentService::class.java.name) {
                    Robolectric.buildService(ZGTIntentService::class.java, intent).create().startCommand(0, 1)
                }
            }
            accept.statusOf(number) == "wf_business_accept"
        }
        val notifications = shadowOf(application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertTrue(notifications.any { it.extras.getString("android.title") == "新订单" })
    }
}
