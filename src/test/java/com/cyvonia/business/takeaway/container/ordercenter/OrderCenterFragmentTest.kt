/*
 * Drives the order center's three feeds through a first load, a pull-down and a load-more, all
 * against orders placed through StandIn. The feeds come back as accept, deliver and delivering,
 * and each must hold only its own statuses. The top card is then read from the accept feed's
 * RecyclerView. Last, the list joined from several pages must be newest first, with no order
 * listed twice.
 */
package com.cyvonia.business.takeaway.container.ordercenter

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.testing.StandIn
import com.cyvonia.business.takeaway.testing.pullDown
import com.cyvonia.business.takeaway.testing.openOrderCenter
import com.cyvonia.business.takeaway.testing.orders
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.cyvonia.business.takeaway.testing.StandInTestRunner
import org.robolectric.annotation.Config

@RunWith(StandInTestRunner::class)
@Config(application = android.app.Application::class)
class OrderCenterFragmentTest {

    @Test
    fun threeFeedsLoadFirstThenNewerOnPullDownAndOlderOnLoadMore() {
        StandIn.loginManager()
        // Ten orders, the page size, so the first page can be filled by this test's own orders.
        val placed = (0 until 10).map { StandIn.placeOrderFor("首批$it") }
        val (accept, deliver, delivering) = openOrderCenter()

        // First load: ten newest open orders (the page size), each feed with its own statuses.
        StandIn.awaitUntil { accept.orders().size >= 10 && deliver.orders().isNotEmpty() && delivering.orders().isNotEmpty() }
        assertTrue(accept.orders().all { it.status == "wf_business_accept" })
        assertTrue(deliver.orders().all { it.status in listOf("wf_deliver", "wf_self_deliver", "wf_deliverman_accept", "wf_collect") })
        assertTrue(delivering.orders().all { it.status == "delivering" })

        // Pull-down brings the order placed since, on top.
        Thread.sleep(1100)
        StandIn.placeOrderFor("新客")
        // Pull-down is started on the accept feed's own SwipeRefreshLayout, so only that feed
        // refreshes.
        val refresh = accept.view!!.findViewById<SwipeRefreshLayout>(R.id.srlFoContent)
        refresh.pullDown()
        StandIn.awaitUntil { accept.orders()[0].customers.name == "新客" }
        // Its card (OrderFeedAdapter rows) heads with the customer and offers 接单.
        val list = accept.view!!.findViewById<RecyclerView>(R.id.rvFoOrderFeed)
        // A view holder exists only once the RecyclerView has laid out that row.
        StandIn.awaitUntil { list.findViewHolderForAdapterPosition(0) != null }
        val card = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("新客", card.findViewById<TextView>(R.id.tvIofhCustomerName).text.toString())
        assertEquals("接单", card.findViewById<TextView>(R.id.btnIofbPositive).text.toString())

        // Load-more (the list scrolled to its end) brings the older ones.
        Thread.sleep(1100)
        StandIn.awaitUntil {
            // The scroll is redone on every poll because itemCount grows as pages arrive, and each
            // reach of the end asks for another page.
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            // Ten first-batch orders plus 新客 make eleven, so at least 13 needs two or more orders
            // that this test did not place.
            accept.orders().map { it.orderNumber }.containsAll(placed) && accept.orders().size >= 13
        }
        val times = accept.orders().map { it.updatedAt }
        // Equal to its own descending sort means the pages were joined newest first; the next
        // check means no order repeats where pages meet.
        assertEquals(times.sortedDescending(), times)
        assertEquals(times.size, times.distinct().size)
    }
}
