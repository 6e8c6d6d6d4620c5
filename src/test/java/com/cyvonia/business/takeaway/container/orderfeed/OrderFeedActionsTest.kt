/*
 * Presses card buttons and dialog buttons and checks where each order ends up. One order goes from
 * 待接单 through self-delivery to delivered. Another is sent to a courier, tipped twice and
 * cancelled. Each status is read back with statusOf on the feed that should now hold the order,
 * and null means its card has left that feed. The two smaller tests call the feed's error display
 * and a wait-time tick listener directly, with no feed round trip.
 */
package com.cyvonia.business.takeaway.container.orderfeed

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.testing.StandIn
import com.cyvonia.business.takeaway.testing.clickOnCard
import com.cyvonia.business.takeaway.testing.openOrderCenter
import com.cyvonia.business.takeaway.testing.statusOf
import android.os.SystemClock
import android.view.LayoutInflater
import android.widget.Chronometer
import android.widget.EditText
import android.widget.TextView
import com.cyvonia.business.uilib.recyclerview.MyBaseViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.cyvonia.business.takeaway.testing.StandInTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(StandInTestRunner::class)
@Config(application = android.app.Application::class)
class OrderFeedActionsTest {

    /**
     * The cast throws if no dialog has been shown or the latest is not a MaterialDialog, so it is
     * used only once a dialog is known to be open.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    /** Each card button moves the order on, and the card to the feed of its new status. */
    @Test
    fun acceptSelfDeliverSendAndDeliverFromTheCards() {
        StandIn.loginManager()
        val number = StandIn.placeOrderFor("自送客")
        val (accept, deliver, delivering) = openOrderCenter()
        StandIn.awaitUntil { accept.statusOf(number) == "wf_business_accept" }

        Thread.sleep(1100)
        // btnIofbPositive is one button whose action follows the status: 接单 here, then 已送出 and 已送达
        // below, and 呼叫配送 or 加小费 in the next test.
        accept.clickOnCard(number, R.id.btnIofbPositive) // 接单
        // Both conditions together show a move: the card has left 待接单 and is on 待配送 with the new
        // status.
        StandIn.awaitUntil { accept.statusOf(number) == null && deliver.statusOf(number) == "wf_deliver" }

        Thread.sleep(1100)
        deliver.clickOnCard(number, R.id.btnIofbDispatch) // 自配送
        StandIn.awaitUntil { deliver.statusOf(number) == "wf_self_deliver" }

        Thread.sleep(1100)
        deliver.clickOnCard(number, R.id.btnIofbPositive) // 已送出
        StandIn.awaitUntil { deliver.statusOf(number) == null && delivering.statusOf(number) == "delivering" }

        Thread.sleep(1100)
        delivering.clickOnCard(number, R.id.btnIofbPositive) // 已送达
        StandIn.awaitUntil { delivering.statusOf(number) == null }
    }

    /** Calling a courier, then a tip: the tip sent is what was added before plus what is typed now. */
    @Test
    fun callDeliveryThenTipsAddUpThenCancel() {
        StandIn.loginManager()
        val number = StandIn.placeOrderFor("加小费客")
        // Accepted through the API, so the order opens straight on 待配送 with the call-delivery
        // button.
        TakeawayApi.updateOrderStatus(number, "business_accepted").blockingGet()
        val (_, deliver, _) = openOrderCenter()
        StandIn.awaitUntil { deliver.statusOf(number) == "wf_deliver" }

        Thread.sleep(1100)
        deliver.clickOnCard(number, R.id.btnIofbPositive) // 呼叫配送
        StandIn.awaitUntil { deliver.statusOf(number) == "wf_deliverman_accept" }

        // Worked example: the first pass types 3 and expects the server's tip to be 3.0; the
        // second types 2 and expects 5.0, the earlier 3 plus the new 2.
        for (typed in listOf("3", "2")) {
            Thread.sleep(1100)
            deliver.clickOnCard(number, R.id.btnIofbPositive) // 加小费
            // The tip dialog opens asynchronously, so the test waits for its amount field before
            // typing into it.
            StandIn.awaitUntil { ShadowDialog.getLatestDialog()?.findViewById<EditText>(R.id.etVofatAddTipAmount) != null }
            (latestDialog().findViewById(R.id.etVofatAddTipAmount) as EditText).setText(typed)
            latestDialog().getActionButton(DialogAction.POSITIVE).performClick()
            // The tip is read back through TakeawayApi, so the check covers what was sent, not
            // what the screen shows.
            StandIn.awaitUntil { TakeawayApi.getDeliveryTip(number).blockingGet().tip == if (typed == "3") 3.0 else 5.0 }
        }

        Thread.sleep(1100)
        deliver.clickOnCard(number, R.id.btnIofbClose) // 取消订单, then confirm
        // Cancelling asks first; the title shows the confirmation dialog is the one that is open.
        assertEquals("确定取消订单吗？", latestDialog().titleView.text.toString())
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick()
        StandIn.awaitUntil { deliver.statusOf(number) == null }
    }

    /** An error shown before any loading opens no loading dialog behind it. */
    @Test
    fun anErrorBeforeAnyLoadingShowsOnlyTheErrorDialog() {
        StandIn.loginManager()
        val (accept, _, _) = openOrderCenter()
        // Called on a freshly opened feed, before anything has shown a loading dialog.
        accept.showResponseError(400, "订单已取消")
        // All dialogs shown so far, not only the latest, so a loading dialog hidden behind the
        // error would still be found.
        val titles = ShadowDialog.getShownDialogs().map { (it as MaterialDialog).titleView.text.toString() }
        assertTrue("网络异常" in titles && "正在加载" !in titles)
    }

    /** A rider wait past an hour still reads as timed out. */
    @Test
    fun aRiderWaitOverAnHourStaysTimedOut() {
        // The row is inflated alone with no parent, so the listener can be tried without any feed
        // or adapter.
        val row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.item_order_feed_for_dispatch, null)
        val chronometer = row.findViewById<Chronometer>(R.id.chronometerIoffdOrderWaitTime)
        // With base at the current elapsedRealtime, the chronometer itself reports almost no
        // elapsed time.
        chronometer.base = SystemClock.elapsedRealtime()
        // 61 × 60000 = 3,660,000 ms, one minute past an hour, passed as the first argument; a
        // single tick writes the label.
        WaitTimeTickListener(61 * 60000L, MyBaseViewHolder(row)).onChronometerTick(chronometer)
        assertEquals("已超时", row.findViewById<TextView>(R.id.tvIoffdOrderWaitTime).text.toString())
    }
}
