/*
 * Checks RecyclerViewFinanceAdapter with one FinanceDays item and one OrdersInOneDay item. Each is
 * bound with its own row layout: the day shows its count and a signed profit, and the order shows
 * its id with "#". A click reports the very FinanceDays item. It runs on the plain Application, so
 * no app start-up or login takes place.
 */
package com.cyvonia.business.takeaway.container.finance

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.testing.layoutAt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RecyclerViewFinanceAdapterTest {

    @Test
    fun bindsEachRowWithItsTypesLayoutAndReportsTheTappedDay() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        activity.setContentView(list)
        // The assertions below show the adapter turning "3" into 共3单 and "86.50" into +86.50.
        val day = FinanceDays("12-15", "3", "86.50")
        // Bound as FinanceFragment binds the day list; a tapped row's FinanceDays opens its orders.
        val adapter = RecyclerViewFinanceAdapter(mutableListOf(day, OrdersInOneDay("0007", "28.00")))
        adapter.bindToRecyclerView(list)
        var tapped: FinanceDays? = null
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { quickAdapter, _, position ->
            tapped = quickAdapter.getItem(position) as FinanceDays?
        }
        // Without a layout pass the list has no children; at 480×800 both rows fit, so children 0
        // and 1 are the two items.
        list.layoutAt(480, 800)

        val dayRow = list.getChildAt(0)
        assertEquals("共3单", dayRow.findViewById<TextView>(R.id.tvIodsSum).text.toString())
        assertEquals("+86.50", dayRow.findViewById<TextView>(R.id.tvIodsTotalProfit).text.toString())
        assertEquals("#0007", list.getChildAt(1).findViewById<TextView>(R.id.tvIodOrderId).text.toString())
        dayRow.performClick()
        assertSame(day, tapped)
    }
}
