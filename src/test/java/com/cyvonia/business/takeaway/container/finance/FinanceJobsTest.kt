/*
 * Drives the finance and business-overview screens through Robolectric and checks their figures
 * against orders placed through StandIn. Each test reads a screen, places an order, reads it again
 * and asserts that the difference matches fields of the returned order JSON, so the tests hold
 * whatever totals already exist. Helpers parse displayed money (money), choose an option in a
 * drop-down (pick), lay out a RecyclerView so that a row exists (rowAt) and open the daily income
 * screen (openFinance). The @Before login runs ahead of every test, and the group-boss test signs
 * in again as another account.
 */
package com.cyvonia.business.takeaway.container.finance

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.afollestad.materialdialogs.MaterialDialog
import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.uilib.widget.radioview.RadioListView
import com.google.gson.JsonObject
import org.junit.Assert.assertNull
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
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
import com.cyvonia.business.takeaway.testing.pullDown
import com.cyvonia.business.takeaway.testing.waitUntil
import com.cyvonia.business.takeaway.testing.layoutAt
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

    /**
     * Runs before every test, starting the app and then logging in, so that each screen built in a
     * test body loads its data for a logged-in user.
     */
    @Before
    fun login() {
        launchApp()
        StandIn.login()
    }

    private fun money(text: CharSequence) = text.toString().replace("[^0-9.\\-]".toRegex(), "").toDouble()

    /** Picks a range in a screen's drop-down (RadioDialogView): its head opens the list. */
    private fun pick(radio: ViewGroup, title: String) {
        // The first child is the drop-down's head, and clicking it shows the options in a popup
        // window, which the application shadow exposes as its latest popup.
        radio.getChildAt(0).performClick()
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        // Matches the option by its RadioItem title; first throws when no title matches, so a
        // mistyped range fails the test instead of picking the wrong one.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? RadioListView.RadioItem)?.title == title }
        // A null view still runs the list's item click listener for that position, and that is how
        // the choice reaches the screen.
        list.performItemClick(null, position, position.toLong())
    }

    /** Each range's figures as the business data screen shows them once picked. */
    private fun readManageData(): Map<String, List<Double>> {
        // A fresh activity for each reading. 今日 is read without picking, so the reading relies on
        // it being the screen's initial range.
        val activity = Robolectric.buildActivity(ManageDataActivity::class.java).setup().get()
        // The order of these ids fixes the index of each figure in the returned lists, and the B3
        // test's made list relies on that same order.
        val cells = listOf(R.id.llFmdTurnover, R.id.llFmdRealPay, R.id.llFmdTotalOrderCount, R.id.llFmdSucOrderCount, R.id.llFmdOtherDeduct)
                .map { activity.findViewById<View>(it).findViewById<TextView>(R.id.tvVmdtValue) }
        // The ranges are picked one after another on the same activity, and associateWith keeps
        // them in this order.
        return listOf("今日", "昨日", "近7天", "近30天").associateWith { range ->
            if (range != "今日") pick(activity.findViewById(R.id.rdvFmdDateList), range)
            // Waits until every cell has left the "-" placeholder, since money cannot parse it.
            waitUntil { cells.all { it.text.toString() != "-" } }
            cells.map { money(it.text) }
        }
    }

    /** B3: today, 7 and 30 days count the orders made now; yesterday does not, and holds the server's sums for that day. */
    @Test
    fun businessDataOfEachRangeCountsTheOrdersMadeInIt() {
        // Readings are taken before and after the orders, so the assertions compare increases, not
        // absolute totals.
        val before = readManageData()
        // The returned order JSON carries the prices and the pay-buff deduction that the screen is
        // expected to add; the result of placeOrder is not needed.
        val delivered = StandIn.placeDeliveredOrder(ORDER)
        StandIn.placeOrder(ORDER)
        val after = readManageData()
        // both orders are placed, only the delivered one is dealt
        val made = listOf(delivered.get("original_price").asDouble, delivered.get("total_price").asDouble, 2.0, 1.0,
                delivered.getAsJsonObject("huipay_transaction").get("deduct_pay_buff_amount").asDouble)
        // Only ranges that contain today gain the new orders. For example, if 今日 showed 2 orders
        // and 1 dealt before, it must show 4 and 2 after, each figure within 0.001.
        for (range in listOf("今日", "近7天", "近30天")) {
            // The range is passed as the assertion message, so a failure names the range.
            made.indices.forEach { assertEquals(range, before.getValue(range)[it] + made[it], after.getValue(range)[it], 0.001) }
        }
        // Yesterday's five figures must not move at all.
        assertEquals(before.getValue("昨日"), after.getValue("昨日"))
        // LocalDate.toString gives the ISO yyyy-MM-dd form, and the same date is passed as both
        // start and end with a DAY interval.
        val yesterday = java.time.LocalDate.now().minusDays(1).toString()
        val stats = TakeawayApi.pullOrderStats(yesterday, yesterday, Constants.API.IntervalType.DAY).blockingGet()
        // Only the first four cells are compared with the server stats, because the fifth has no
        // counterpart in them. totalCount is summed because it holds several counts.
        assertEquals(listOf(stats.sumReceivableAmount, stats.sumReceivedAmount, stats.totalCount.sum().toDouble(), stats.totalDealCount.toDouble()),
                after.getValue("昨日").take(4))
    }

    /** Lays the list out as a screen would, then gives the row at the position. */
    private fun rowAt(list: RecyclerView, position: Int): View {
        // Scrolling first makes the layout manager place the wanted position; after the layout
        // pass its holder is bound, and the !! fails the test if it is not.
        list.scrollToPosition(position)
        list.layoutAt(480, 1600)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Today is the last row of the default 近7天 range. */
    private fun openFinance(): Pair<Activity, View> {
        // The activity is returned too, so callers can read the activity it starts or pick ranges
        // on it.
        val activity = Robolectric.buildActivity(FinanceActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvFodsList)
        // Exactly 7 rows means the default range has loaded.
        waitUntil { list.adapter!!.itemCount == 7 }
        return activity to rowAt(list, 6)
    }

    /**
     * Follows one delivered order through three screens (the day's row, the day's order list and
     * the order detail), then checks that a pull-down refresh adds a newer order.
     */
    @Test
    fun dailyIncomeLeadsToTheDaysOrdersAndAnOrdersDetail() {
        // The first FinanceActivity only gives the baseline; a second one is built after the
        // order, so its list is loaded anew.
        val todayBefore = openFinance().second
        val countBefore = todayBefore.findViewById<TextView>(R.id.tvIodsSum).text.toString()
        val incomeBefore = money(todayBefore.findViewById<TextView>(R.id.tvIodsTotalProfit).text)
        val order = StandIn.placeDeliveredOrder(ORDER)
        val (finance, today) = openFinance()
        // For example, a row reading 共5单 before must read 共6单 now; the filter keeps only the
        // digits before adding one.
        assertEquals("共${countBefore.filter(Char::isDigit).toInt() + 1}单", today.findViewById<TextView>(R.id.tvIodsSum).text.toString())
        val income = money(today.findViewById<TextView>(R.id.tvIodsTotalProfit).text)
        // Daily income grows by the order's total_price, whereas the overview test expects
        // original_price.
        assertEquals(incomeBefore + order.get("total_price").asDouble, income, 0.001)

        today.performClick()
        // The intent recorded from the row click builds the next screen, so it receives whatever
        // extras the row put in it.
        val dayOrders = Robolectric.buildActivity(DayOrderListActivity::class.java, shadowOf(finance).nextStartedActivity).setup().get()
        val received = dayOrders.findViewById<View>(R.id.llFoldSumSale).findViewById<TextView>(R.id.tvVmdtValue)
        val list = dayOrders.findViewById<RecyclerView>(R.id.rvFoldList)
        // Lays out each row in turn and returns the one whose id reads "#" plus the order's
        // daily_number, or null if there is none. It is called anew after each refresh because row
        // views are reused.
        fun orderRow(placed: JsonObject = order) = (0 until list.adapter!!.itemCount).map { rowAt(list, it) }
                .firstOrNull { it.findViewById<TextView>(R.id.tvIodOrderId)?.text?.toString() == "#" + placed.get("daily_number").asInt }
        // Waits for both the sum cell and the list to load, after which the day's received sum
        // must equal the income read on the finance screen.
        waitUntil { received.text.toString() != "-" && list.adapter!!.itemCount > 1 }
        assertEquals(income, money(received.text), 0.001)
        assertEquals(order.get("total_price").asDouble, money(orderRow()!!.findViewById<TextView>(R.id.tvIodOrderAmount).text), 0.001)

        orderRow()!!.performClick()
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, shadowOf(dayOrders).nextStartedActivity).setup().get()
        assertEquals(order.get("total_price").asDouble, money(detail.findViewById<TextView>(R.id.tvFodIncome).text), 0.001)

        // pulled down, the list is loaded again in place (one row more) and the new order opens
        val rows = (list.adapter as RecyclerViewFinanceAdapter).data.size
        val later = StandIn.placeDeliveredOrder(ORDER)
        dayOrders.findViewById<SwipeRefreshLayout>(R.id.srlFoldContainer).pullDown()
        // The new order is placed before the pull, so its row appears only once the reload has
        // finished.
        waitUntil { orderRow(later) != null }
        assertEquals(rows + 1, (list.adapter as RecyclerViewFinanceAdapter).data.size)
        orderRow(later)!!.performClick()
        val laterDetail = Robolectric.buildActivity(OrderDetailActivity::class.java, shadowOf(dayOrders).nextStartedActivity).setup().get()
        assertEquals(later.get("total_price").asDouble, money(laterDetail.findViewById<TextView>(R.id.tvFodIncome).text), 0.001)
    }

    /** B2: 近3天 and 近30天 list a row a day up to today, today's row as in 近7天. */
    @Test
    fun dailyIncomeRangesListADayARowUpToToday() {
        val (finance, today) = openFinance()
        val rowIds = listOf(R.id.tvIodsDate, R.id.tvIodsSum, R.id.tvIodsTotalProfit)
        val todayTexts = rowIds.map { today.findViewById<TextView>(it).text.toString() }
        val list = finance.findViewById<RecyclerView>(R.id.rvFodsList)
        // Each range must show one row per day. For 近3天, row 0 is the date two days back and row 2
        // is today, whose texts must match today's row under 近7天.
        for ((range, days) in listOf("近3天" to 3, "近30天" to 30)) {
            // Both ranges are picked on the same activity, one after another.
            pick(finance.findViewById(R.id.rdvFodsRadio), range)
            waitUntil { list.adapter!!.itemCount == days }
            assertEquals(java.time.LocalDate.now().minusDays(days - 1L).toString(), rowAt(list, 0).findViewById<TextView>(R.id.tvIodsDate).text.toString())
            assertEquals(todayTexts, rowIds.map { rowAt(list, days - 1).findViewById<TextView>(it).text.toString() })
        }
    }

    /** B1: a boss over the whole group sees the group, and is told dish management needs a store. */
    @Test
    fun groupBossCannotManageDishes() {
        // Signs in as a different account before the fragment is built, so the fragment shows that
        // account's group rather than the store from @Before.
        StandIn.signIn("13800000000", "123456")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, so its views can be found on the next line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, BusinessManageFragment.newInstance()).commitNow()
        assertEquals("好味道餐饮", host.findViewById<TextView>(R.id.tvFbmBusinessName).text.toString())
        assertEquals("可在“设置”下切换门店", host.findViewById<TextView>(R.id.tvFbmBusinessInfo).text.toString())
        host.findViewById<View>(R.id.tvFbmDishManage).performClick()
        assertEquals("无法进行菜单管理", (ShadowDialog.getLatestDialog() as MaterialDialog).titleView.text.toString())
        // The dish click shows the dialog and starts no screen.
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun businessOverviewShowsTodaysTakingsAndRefreshesOnPull() {
        // A bare FragmentActivity hosts the fragment, so only the fragment's own loading is
        // tested.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, BusinessManageFragment.newInstance()).commitNow()
        val amount = host.findViewById<TextView>(R.id.tvFbmTodayAmountSum)
        val count = host.findViewById<TextView>(R.id.tvFbmTodayCount)
        // The count text is empty until today's takings arrive.
        waitUntil { count.text.isNotEmpty() }
        assertEquals("好味道(人民广场店)", host.findViewById<TextView>(R.id.tvFbmBusinessName).text.toString())
        assertEquals("营业中", host.findViewById<TextView>(R.id.tvFbmTakeawayEnableStatus).text.toString())
        val amountBefore = money(amount.text)
        val countBefore = count.text.toString().toInt()

        val order = StandIn.placeDeliveredOrder(ORDER)
        host.findViewById<SwipeRefreshLayout>(R.id.srlFbmContainer).pullDown()
        waitUntil { count.text.toString() == (countBefore + 1).toString() }
        // The overview adds the order's original_price, not the total_price that daily income
        // adds.
        assertEquals(amountBefore + order.get("original_price").asDouble, money(amount.text), 0.001)

        host.findViewById<View>(R.id.tvFbmFinance).performClick()
        // The finance link must start FinanceActivity, matched by class name.
        assertEquals(FinanceActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }
}
