/*
 * Checks the history screen's order feed filtered by status and by day. Eleven orders are placed
 * and rejected first, one more than a page of ten, so seeing all of them under 已关闭 needs a
 * load-more. The status spinner and the date picker are driven directly. Each step waits until the
 * embedded OrderFeedFragment shows only orders with the expected status and date.
 */
package com.cyvonia.business.takeaway.container.orderhistory

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.Spinner
import com.codbking.widget.view.WheelView
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.container.orderfeed.OrderFeedFragment
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.testing.StandIn
import com.cyvonia.business.takeaway.testing.orders
import com.jzxiang.pickerview.TimePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.cyvonia.business.takeaway.testing.StandInTestRunner
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(StandInTestRunner::class)
@Config(application = android.app.Application::class)
class OrderHistoryFragmentTest {

    @Test
    fun historyByStatusPagedThenByAnEarlierDate() {
        StandIn.loginManager()
        // Each order is rejected at once, which puts it in the closed history.
        repeat(11) { TakeawayApi.rejectOrder(StandIn.placeOrderFor("关单$it")).blockingGet() }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val history = OrderHistoryFragment.newInstance()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, history).commitNow()
        StandIn.awaitUntil { history.childFragmentManager.fragments.isNotEmpty() }
        // The history screen embeds its feed as its first child fragment.
        val feed = history.childFragmentManager.fragments[0] as OrderFeedFragment
        // Compared with the start of orderAt, so orderAt must begin with a yyyy-MM-dd date.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

        // 全部 for today: delivered and closed, by pages of ten.
        StandIn.awaitUntil { feed.orders().size >= 10 }
        assertTrue(feed.orders().all { it.status in listOf("delivered", "closed") && it.orderAt.startsWith(today) })

        // 已关闭, then the next page through load-more.
        Thread.sleep(1100)
        // Spinner position 2 is 已关闭; position 1 further down is 已完成.
        history.view!!.findViewById<Spinner>(R.id.spinnerFohStatus).setSelection(2)
        StandIn.awaitUntil { feed.orders().size >= 10 && feed.orders().all { it.status == "closed" } }
        Thread.sleep(1100)
        val list = feed.view!!.findViewById<RecyclerView>(R.id.rvFoOrderFeed)
        StandIn.awaitUntil {
            // Scrolling to the end on every poll asks for the next page until all eleven arrive.
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            // Exactly eleven 关单 orders means both pages were joined with none missing.
            feed.orders().count { it.customers.name.startsWith("关单") } == 11
        }
        assertTrue(feed.orders().all { it.status == "closed" })
        // Equal sizes mean no order number appears twice across the two pages.
        assertEquals(feed.orders().size, feed.orders().map { it.orderNumber }.distinct().size)

        // 已完成 on the day before, picked in the date dialog.
        Thread.sleep(1100)
        history.view!!.findViewById<Spinner>(R.id.spinnerFohStatus).setSelection(1)
        StandIn.awaitUntil { feed.orders().isNotEmpty() && feed.orders().all { it.status == "delivered" } }
        Thread.sleep(1100)
        history.view!!.findViewById<ViewGroup>(R.id.llFohCurrentDate).performClick()
        StandIn.awaitUntil { activity.supportFragmentManager.findFragmentByTag("TimePicker") != null }
        val picker = activity.supportFragmentManager.findFragmentByTag("TimePicker") as TimePickerDialog
        // dayWheel is private to the picker, so it is read by reflection; one item back picks the
        // day before.
        val dayWheel = ReflectionHelpers.getField<WheelView>(picker, "dayWheel")
        dayWheel.currentItem = dayWheel.currentItem - 1
        // The title bar is reached by position in the dialog's view tree, and its third child is
        // clicked to confirm; these indexes follow the picker's layout.
        val titleBar = (picker.dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup
        titleBar.getChildAt(2).performClick()
        // None of today's orders left means the feed reloaded for the earlier day.
        StandIn.awaitUntil { feed.orders().isNotEmpty() && feed.orders().none { it.orderAt.startsWith(today) } }
        assertTrue(feed.orders().all { it.status == "delivered" })
    }
}
