/*
 * Checks that pushes reach the order center: orders placed through StandIn only arrive as
 * ZGTIntentService starts, which the test has to run itself because under Robolectric a started
 * service never runs by itself. deliverPushesUntil is the loop both tests depend on. It drains
 * those starts and then re-tests a condition on the feed's status and on what was spoken or rung.
 * spoken and notified read Robolectric's log and notification records rather than the screen, and
 * the push poller is stopped after every test.
 */
package com.cyvonia.business.takeaway.container.ordercenter

import android.app.NotificationManager
import android.content.Context
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.service.ZGTIntentService
import com.cyvonia.business.takeaway.testing.StandIn
import com.cyvonia.business.takeaway.testing.StandInTestRunner
import com.cyvonia.business.takeaway.testing.launchApp
import com.cyvonia.business.takeaway.testing.loginToOrderCenter
import com.cyvonia.business.takeaway.testing.orders
import com.cyvonia.business.takeaway.testing.statusOf
import com.igexin.sdk.PushManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowLog

@RunWith(StandInTestRunner::class)
@LazyApplication(LazyLoad.ON)
class OrderAlertTest {
    /**
     * Properties initialise in declaration order, so app exists before notifications below asks it
     * for a system service; declaring notifications above this line would break that.
     */
    private val app = launchApp()

    /** The push stand-in's poller is static: stopped here, it starts again with the next test's application. */
    @After
    fun stopPush() = PushManager.getInstance().stopPolling()

    /** Runs, as Android would, the intent service starts the push stand-in makes, until the condition holds. */
    private fun deliverPushesUntil(condition: () -> Boolean) = StandIn.awaitUntil(30000) {
        // nextStartedService returns null once the queue is empty, which ends the sequence. Every
        // queued start is consumed, but only those aimed at ZGTIntentService are built, created
        // and given onStartCommand with flags 0 and start id 1.
        generateSequence { shadowOf(app).nextStartedService }
                .filter { it.component?.className == ZGTIntentService::class.java.name }
                .forEach { Robolectric.buildService(ZGTIntentService::class.java, it).create().startCommand(0, 1) }
        // The condition is re-tested after every drain, so a push that shows up later is still
        // handled on a later poll.
        condition()
    }

    /**
     * Counts matching log lines rather than testing for one, so repeated announcements can be
     * checked by number, e.g. three for one new order.
     */
    private fun spoken(text: String) = ShadowLog.getLogsForTag("SpeechSynthesizer").count { it.msg.contains(text) }

    private val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * single throws unless exactly one posted notification has this title, so each call is itself
     * an assertion against both a missing and a duplicated notification.
     */
    private fun notified(title: String) = shadowOf(notifications).allNotifications.single { it.extras.getString("android.title") == title }

    /** A new order reaches the open 待接单 feed by push, is spoken three times (b-1's new_order "three") and notified. */
    @Test
    fun aNewOrderIsPushedToTheFeedRungAndNotified() {
        val (accept, _, _) = loginToOrderCenter()
        // The first load finishes before the order is placed, so the order can only reach the feed
        // afterwards.
        StandIn.awaitUntil { accept.orders().isNotEmpty() }

        val number = StandIn.placeOrderFor("推送客")
        deliverPushesUntil { accept.statusOf(number) == "wf_business_accept" && spoken("您有新的惠外卖订单") == 3 }
        // The notification's channel must also be registered with the NotificationManager.
        assertNotNull(notifications.getNotificationChannel(notified("新订单").channelId))
        assertEquals("推送客", accept.orders()[0].customers.name)
    }

    /** A courier giving an order up is a delivery exception: 待配送 shows it again, ring 12 sounds, and it is notified. */
    @Test
    fun aCourierGivingAnOrderUpIsADeliveryException() {
        val (_, deliver, _) = loginToOrderCenter()
        StandIn.awaitUntil { deliver.orders().isNotEmpty() }
        val number = StandIn.placeOrderFor("异常客")
        // Accepted and handed to a delivery partner through the API, so the courier has an order
        // to give up while it sits on 待配送.
        TakeawayApi.updateOrderStatus(number, "business_accepted").blockingGet()
        TakeawayApi.updateDeliveryPartner(number, "dada").blockingGet()

        StandIn.post("stand-in/orders/$number/courier/", """{"cancel": true}""")
        // (the feed's own refreshes also speak 配送异常 three times, so the ring is told by the ring manager's log)
        deliverPushesUntil {
            deliver.statusOf(number) == "wf_deliver" && ShadowLog.getLogsForTag("UtilTakeawayRing").any { it.msg == "startTakeawayRing || 12" }
        }
        // No assertion wraps this call; notified itself fails unless exactly one 配送异常 notification
        // was posted.
        notified("配送异常")
    }
}
