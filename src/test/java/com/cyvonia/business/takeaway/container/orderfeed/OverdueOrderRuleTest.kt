/*
 * Checks the ten-minute overdue rule on the 待接单 feed, hosted in a plain AppCompatActivity.
 * Timestamps are written as updatedAt strings and given to the presenter two ways:
 * scheduleOverdueAlert for listed orders, and checkNewOrOverdueOrder for a page brought in by
 * load-more. The count of 订单过期 notifications tells whether the rule fired. Every case is a copy of
 * the first loaded order, so only updatedAt differs between them.
 */
package com.cyvonia.business.takeaway.container.orderfeed

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.support.v7.app.AppCompatActivity
import com.cyvonia.business.takeaway.testing.StandIn
import com.cyvonia.business.takeaway.testing.orders
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.cyvonia.business.takeaway.testing.StandInTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(StandInTestRunner::class)
@Config(application = Application::class)
class OverdueOrderRuleTest {

    /** On 待接单 an order left more than ten minutes rings as overdue with a notification, on the list and on a loaded page; a fresher one does not. */
    @Test
    fun anOrderOverTenMinutesOldIsOverdue() {
        StandIn.loginManager()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val feed = OrderFeedFragment.newInstance("待接单")
        // commitNow attaches the fragment synchronously, so its view and presenter exist when used
        // below.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, feed).commitNow()
        StandIn.awaitUntil { feed.orders().isNotEmpty() }
        val presenter = feed.requirePresenter<OrderFeedContract.OrderFeedPresenter>()
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        fun overdueCount() = notifications.allNotifications.count { it.extras.getString("android.title") == "订单过期" }
        // Local-time pattern used to write each copy's updatedAt.
        val stamp = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault())
        val order = feed.orders()[0]

        // Nine minutes old, under the limit: after a half-second pause there is still no
        // notification.
        presenter.scheduleOverdueAlert(listOf(order.copy(updatedAt = stamp.format(Date(System.currentTimeMillis() - 9 * 60000)))), 0)
        Thread.sleep(500)
        assertEquals(0, overdueCount())

        presenter.scheduleOverdueAlert(listOf(order.copy(updatedAt = stamp.format(Date(System.currentTimeMillis() - 11 * 60000)))), 0)
        // Eleven minutes old is over ten, so exactly one overdue notification appears.
        StandIn.awaitUntil { overdueCount() == 1 }

        // A further page brought in by load-more alerts by the same rule.
        (RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        // cancelAll above resets the count to zero. These assertions follow the call directly, so
        // this path must post its notification before it returns.
        presenter.checkNewOrOverdueOrder(listOf(order.copy(updatedAt = stamp.format(Date(System.currentTimeMillis() - 60000)))), true)
        assertEquals(0, overdueCount())
        presenter.checkNewOrOverdueOrder(listOf(order.copy(updatedAt = stamp.format(Date(System.currentTimeMillis() - 11 * 60000)))), true)
        assertEquals(1, overdueCount())
    }
}
