package com.cyvonia.business.takeaway.container.finance

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import android.support.v4.app.FragmentActivity
import android.support.v4.widget.SwipeRefreshLayout
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.container.businessmanage.BusinessManageFragment
import com.cyvonia.business.takeaway.container.finance.dayorder.DayOrderListActivity
import com.cyvonia.business.takeaway.container.finance.detail.OrderDetailActivity
import com.cyvonia.business.takeaway.container.managedata.ManageDataActivity
import com.cyvonia.business.takeaway.testing.StandIn
import com.cyvonia.business.takeaway.testing.StandInTestRunner
import com.cyvonia.business.takeaway.testing.launchApp
import com.cyvonia.business.takeaway.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad

/** B1 business overview, B2 daily income → a day's orders → an order's detail, B3 business data, against the stand-in. */
@RunWith(StandInTestRunner::class)
@LazyApplication(LazyLoad.ON)
class FinanceJobsTest {
    companion object {
        // d-1 大份 ×2 passes 满60减12, so the order carries a pay-buff deduction.
        private const val ORDER = """{"business_uid":"b-1","customers":{"name":"李明","phone":"13912340001","address":"南京东路100号"},"dishes":[{"uid":"d-1","number":2,"spec":"大份"}]}"""
    }

    @Before
    fun login() {
        launchApp()
        StandIn.login()
    }

    private fun money(text: CharSequence) = text.toString().replace("[^0-9.\\-]".toRegex(), "").toDouble()

    private fun readManageData(): List<Double> {
        val activity = Robolectric.buildActivity(ManageDataActivity::class.java).setup().get()
        val cells = listOf(R.id.llFmdTurnover, R.id.llFmdRealPay, R.id.llFmdTotalOrderCount, R.id.llFmdSucOrderCount, R.id.llFmdOtherDeduct)
                .map { activity.findViewById<View>(it).findViewById<TextView>(R.id.tvVmdtValue) }
        waitUntil { cells.all { it.text.toString() != "-" } }
        return cells.map { money(it.text) }
    }

    @Test
    fun businessDataOfTodayCountsTheOrdersMade() {
        val before = readManageData()
        val delivered = StandIn.placeDeliveredOrder(ORDER)
        StandIn.placeOrder(ORDER)
        val after = readManageData()
        assertEquals(before[0] + delivered.get("original_price").asDouble, after[0], 0.001)
        assertEquals(before[1] + delivered.get("total_price").asDouble, after[1], 0.001)
        // both orders are placed, only the delivered one is dealt
        assertEquals(before[2] + 2, after[2], 0.001)
        assertEquals(before[3] + 1, after[3], 0.001)
        assertEquals(before[4] + delivered.getAsJsonObject("huipay_transaction").get("deduct_pay_buff_amount").asDouble, after[4], 0.001)
    }

    /** Lays the list out as a screen would, then gives the row at the position. */
    private fun rowAt(list: RecyclerView, position: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1600)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Today is the last row of the default 近7天 range. */
    private fun openFinance(): Pair<Activity, View> {
        val activity = Robolectric.buildActivity(FinanceActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvFodsList)
        waitUntil { list.adapter!!.itemCount == 7 }
        return activity to rowAt(list, 6)
    }

    @Test
    fun dailyIncomeLeadsToTheDaysOrdersAndAnOrdersDetail() {
        val todayBefore = openFinance().second
        val countBefore = todayBefore.findViewById<TextView>(R.id.tvIodsSum).text.toString()
        val incomeBefore = money(todayBefore.findViewById<TextView>(R.id.tvIodsTotalProfit).text)
        val order = StandIn.placeDeliveredOrder(ORDER)
        val (finance, today) = openFinance()
        assertEquals("共${countBefore.filter(Char::isDigit).toInt() + 1}单", today.findViewById<TextView>(R.id.tvIodsSum).text.toString())
        val income = money(today.findViewById<TextView>(R.id.tvIodsTotalProfit).text)
        assertEquals(incomeBefore + order.get("total_price").asDouble, income, 0.001)

        today.performClick()
        val dayOrders = Robolectric.buildActivity(DayOrderListActivity::class.java, shadowOf(finance).nextStartedActivity).setup().get()
        val received = dayOrders.findViewById<View>(R.id.llFoldSumSale).findViewById<TextView>(R.id.tvVmdtValue)
        val list = dayOrders.findViewById<RecyclerView>(R.id.rvFoldList)
        val rowText = "#" + order.get("daily_number").asInt
        fun orderRow() = (0 until list.adapter!!.itemCount).map { rowAt(list, it) }
                .firstOrNull { it.findViewById<TextView>(R.id.tvIodOrderId)?.text?.toString() == rowText }
        waitUntil { received.text.toString() != "-" && list.adapter!!.itemCount > 1 }
        assertEquals(income, money(received.text), 0.001)
        assertEquals(order.get("total_price").asDouble, money(orderRow()!!.findViewById<TextView>(R.id.tvIodOrderAmount).text), 0.001)

        orderRow()!!.performClick()
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, shadowOf(dayOrders).nextStartedActivity).setup().get()
        assertEquals(order.get("total_price").asDouble, money(detail.findViewById<TextView>(R.id.tvFodIncome).text), 0.001)
    }

    @Test
    fun businessOverviewShowsTodaysTakingsAndRefreshesOnPull() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, BusinessManageFragment.newInstance()).commitNow()
        val amount = host.findViewById<TextView>(R.id.tvFbmTodayAmountSum)
        val count = host.findViewById<TextView>(R.id.tvFbmTodayCount)
        waitUntil { count.text.isNotEmpty() }
        assertEquals("好味道(人民广场店)", host.findViewById<TextView>(R.id.tvFbmBusinessName).text.toString())
        assertEquals("营业中", host.findViewById<TextView>(R.id.tvFbmTakeawayEnableStatus).text.toString())
        val amountBefore = money(amount.text)
        val countBefore = count.text.toString().toInt()

        val order = StandIn.placeDeliveredOrder(ORDER)
        // what a pull on the list calls
        val refresh = host.findViewById<SwipeRefreshLayout>(R.id.srlFbmContainer)
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .get(refresh).let { (it as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        waitUntil { count.text.toString() == (countBefore + 1).toString() }
        assertEquals(amountBefore + order.get("original_price").asDouble, money(amount.text), 0.001)

        host.findViewById<View>(R.id.tvFbmFinance).performClick()
        assertEquals(FinanceActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }
}
