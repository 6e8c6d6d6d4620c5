/*
 * Drives the business settings activity under Robolectric. Each test signs in, opens one row's
 * editor, enters values through its views and taps the head bar action. It then polls until the
 * business record from StandIn.business shows the change. open and summaryOf form a pair: open
 * waits for the editor to replace the list, and summaryOf reads a row's summary once the list is
 * shown again. A refused input is checked by the last dialog's text before a second save with
 * valid input. The last test binds the boss to bg-2 and rebinds bg-1 at its end.
 */
package com.cyvonia.business.takeaway.container.settings.business

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.cyvonia.business.takeaway.model.info.BusinessPayBuffBean
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.uilib.recyclerview.MyBaseQuickAdapter
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.testing.StandIn
import com.cyvonia.business.uilib.ResourceIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.cyvonia.business.takeaway.testing.StandInTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(StandInTestRunner::class)
@Config(application = android.app.Application::class)
class BusinessEditTest {

    /**
     * Returns the activity together with the editor view for the given row. It builds the activity
     * through setup, clicks the row on the first shown view and waits until some other view is
     * shown. The wait uses identity (!==), so any replacement counts.
     */
    private fun open(row: Int): Pair<BusinessEditActivity, View> {
        StandIn.signIn("13800000001", "123456")
        val activity = Robolectric.buildActivity(BusinessEditActivity::class.java).setup().get()
        val first = StandIn.shownView(activity)
        first.findViewById<View>(row).performClick()
        // Without this wait, the returned view would still be the business list, and lookups of
        // the editor's ids would find nothing.
        StandIn.waitUntil { StandIn.shownView(activity) !== first }
        return activity to StandIn.shownView(activity)
    }

    /** The summary of a row on the business screen, once it is shown again. */
    private fun summaryOf(activity: BusinessEditActivity, row: Int) =
            StandIn.shownView(activity).findViewById<View>(row)?.findViewById<TextView>(R.id.tvIsSummary)?.text?.toString()

    /**
     * Adds a period by opening the picker from the create row and confirming it unchanged. The
     * period added is therefore whatever the picker starts at. The dialog is fetched again after
     * the wait because waitUntil only polls and returns nothing.
     */
    private fun pickDefaultPeriod(root: View) {
        StandIn.clickAgain(root.findViewById<View>(R.id.llFsbhCreate))
        StandIn.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(ResourceIds.Id.rcbVddSure) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(ResourceIds.Id.rcbVddSure).performClick()
        StandIn.waitUntil { true }
    }

    /** S13: a period overlapping an existing one is refused; the saved hours reach the server and the row's summary. */
    @Test
    fun businessHoursRefuseOverlapAndSave() {
        val (activity, root) = open(R.id.inFsbTime)
        // the picker opens at 08:00–21:30, which overlaps the stored 09:00–22:00
        pickDefaultPeriod(root)
        // The first pick overlaps the stored period, so it is refused with this dialog and no row
        // is added.
        assertEquals("所选的营业时段与现有的重合，请重新选择", StandIn.lastDialogText())
        val list = root.findViewById<RecyclerView>(R.id.llFsbhContent)
        // Deleting the only stored period empties the list, so the same default period then fits.
        list.getChildAt(0).findViewById<View>(R.id.tvIbhDelete).performClick()
        StandIn.waitUntil { list.adapter!!.itemCount == 0 }
        pickDefaultPeriod(root)
        StandIn.waitUntil { list.adapter!!.itemCount == 1 }
        // Turns Sunday off. The checks below expect hasSunday to be false while hasMonday stays
        // true.
        root.findViewById<View>(R.id.inVsbhwSunday).performClick()
        root.findViewById<View>(R.id.hbAction).performClick()
        // Polls the saved record, not the UI, because the save is only seen once it reaches the
        // business that StandIn.business returns.
        StandIn.waitUntil { !StandIn.business("b-1").businessHours.hasSunday }
        val hours = StandIn.business("b-1").businessHours
        // Each period is flattened to start hour, start minute, stop hour and stop minute.
        // single() fails if more than one period was saved, so the deleted 09:00–22:00 must be
        // gone.
        assertEquals(listOf(8, 0, 21, 30), hours.periodTimesList.map { listOf(it.startTimeHour, it.startTimeMinute, it.stopTimeHour, it.stopTimeMinute) }.single())
        assertFalse(hours.hasSunday)
        assertTrue(hours.hasMonday)
        // The summary lists the remaining days, Monday to Saturday joined by "、", then the period.
        // The wait is needed because the row is only readable once the list is shown again.
        StandIn.waitUntil { summaryOf(activity, R.id.inFsbTime) == "周一、周二、周三、周四、周五、周六 08:00-21:30" }
    }

    /** S14: an invalid phone is refused with a dialog, a valid one is saved. */
    @Test
    fun businessPhoneIsCheckedThenSaved() {
        val (_, root) = open(R.id.inFsbPhone)
        val input = root.findViewById<EditText>(R.id.etFsebBusiness)
        // "12" is refused before anything is sent. The dialog is therefore checked at once, with
        // no wait.
        input.setText("12")
        root.findViewById<View>(R.id.hbAction).performClick()
        assertEquals("您所填写的电话号码有误，请修改后再尝试提交", StandIn.lastDialogText())
        input.setText("021-63000099")
        StandIn.clickAgain(root.findViewById<View>(R.id.hbAction))
        StandIn.waitUntil { StandIn.business("b-1").phone == "021-63000099" }
    }

    /** S15: a promotion whose deduction exceeds its amount is refused; a valid one is saved and summed up on its row. */
    @Test
    fun promotionAmountsAreCheckedThenSaved() {
        val (activity, root) = open(R.id.inFsbPromotions)
        // Counts the promotions already stored, so the test holds whatever the seed contains.
        val before = StandIn.business("b-1").businessPayBuffs.size
        root.findViewById<View>(R.id.llFsbpCreate).performClick()
        val list = root.findViewById<RecyclerView>(R.id.rlvFsbpContent)
        // Waits for both the adapter count and the laid-out children, because getChildAt(0) below
        // needs a real row view. The new promotion is expected at position 0.
        StandIn.waitUntil { list.adapter!!.itemCount == before + 1 && list.childCount == before + 1 }
        // Calls the field's own focus listener with hasFocus true before setText, so the row sees
        // the field as focused when its text changes.
        fun enter(id: Int, text: String) = list.getChildAt(0).findViewById<EditText>(id).run {
            onFocusChangeListener.onFocusChange(this, true); setText(text)
        }
        enter(R.id.etIspBasePrice, "20")
        // A deduction of 100 on an amount of 20 exceeds the amount and must produce the refusal
        // below.
        enter(R.id.etIspReducePrice, "100")
        root.findViewById<View>(R.id.hbAction).performClick()
        assertEquals("请输入相应的满减优惠金额后保存", StandIn.lastDialogText())
        // Amount 100 with deduction 20 makes the same row valid. The same row is then saved with
        // the second tap.
        enter(R.id.etIspBasePrice, "100")
        enter(R.id.etIspReducePrice, "20")
        StandIn.clickAgain(root.findViewById<View>(R.id.hbAction))
        StandIn.waitUntil { StandIn.business("b-1").businessPayBuffs.size == before + 1 }
        val saved = StandIn.business("b-1").businessPayBuffs
        // Compared as doubles: the entered "100" and "20" must arrive as 100.0 and 20.0.
        assertTrue(saved.any { it.amount == 100.0 && it.deductAmount == 20.0 })
        // The row's summary joins every promotion as "满<amount>减<deduction>" with "、". The test
        // splits it and looks for its own entry among any seeded ones.
        StandIn.waitUntil { summaryOf(activity, R.id.inFsbPromotions)?.split("、")?.contains("满100减20") == true }
    }

    /** S15: the valid time set through a promotion's row (days, holidays) is saved with the promotion. */
    @Test
    fun promotionValidTimeIsSetThroughItsRow() {
        val (activity, root) = open(R.id.inFsbPromotions)
        val list = root.findViewById<RecyclerView>(R.id.rlvFsbpContent)
        StandIn.waitUntil { list.childCount > 0 }
        // Reads the bean behind row 0 to get its uid and current valid time. The cast is unchecked
        // because the adapter's item type is erased at runtime.
        @Suppress("UNCHECKED_CAST")
        val promotion = (list.adapter as MyBaseQuickAdapter<BusinessPayBuffBean, *>).data[0]
        // Snapshot of the valid time before editing. The copy() below works on it as a data class.
        val before = promotion.businessPayBuffTime
        list.getChildAt(0).findViewById<View>(R.id.rlIspHours).performClick()
        StandIn.waitUntil { StandIn.shownView(activity) !== root }
        val hours = StandIn.shownView(activity)
        hours.findViewById<View>(R.id.inVsbhwSunday).performClick()
        // Flips the legal-holiday switch. The final assertion expects hasLegalHolidays negated.
        hours.findViewById<View>(R.id.inFsbhHoliday).findViewById<Switch>(R.id.swIsOpen).performClick()
        hours.findViewById<View>(R.id.hbAction).performClick()
        // The hours editor must return to the very same promotions view, hence the identity check
        // against root.
        StandIn.waitUntil { StandIn.shownView(activity) === root }
        StandIn.clickAgain(root.findViewById<View>(R.id.hbAction))
        // Looks the saved promotion up by uid. single fails if that uid is missing or repeated.
        fun saved() = StandIn.business("b-1").businessPayBuffs.single { it.uid == promotion.uid }.businessPayBuffTime
        StandIn.waitUntil { saved().hasSunday != before.hasSunday }
        // The whole saved value must equal the old one with only Sunday and legal holidays
        // flipped, so any other changed field fails the test.
        assertEquals(before.copy(hasSunday = !before.hasSunday, hasLegalHolidays = !before.hasLegalHolidays), saved())
    }

    /** S5/S6: a boss of a single store switches prepay, points deduction and points reward on the business screen, each its own field. */
    @Test
    fun singleStoreBossSwitchesDeductionsOnTheBusinessScreen() {
        // the boss's other group holds one store, b-3
        StandIn.signIn("13800000000", "123456")
        // Binds the boss to bg-2, then signs in again, so the activity below opens under that
        // group.
        TakeawayApi.bindBusinessGroup("13800000000", "bg-2").blockingGet()
        StandIn.signIn("13800000000", "123456")
        val root = StandIn.shownView(Robolectric.buildActivity(BusinessEditActivity::class.java).setup().get())
        // Each call pulls the group config again and blocks, so every check sees the current
        // server state.
        fun config() = TakeawayApi.pullBusinessGroupConfig("13800000000", "bg-2").blockingGet()
        fun switchIn(row: Int) = root.findViewById<View>(row).findViewById<Switch>(R.id.swIsOpen)
        switchIn(R.id.inFsbPointDeduct).performClick()
        StandIn.waitUntil { !config().isPointDeduct() }
        assertTrue(config().isPointReward() && config().isPrepayDeduct())
        switchIn(R.id.inFsbPointReward).performClick()
        StandIn.waitUntil { !config().isPointReward() }
        switchIn(R.id.inFsbPrepayDeduct).performClick()
        StandIn.waitUntil { !config().isPrepayDeduct() }
        // Rebinds bg-1, which restores the binding only if every step above passed.
        TakeawayApi.bindBusinessGroup("13800000000", "bg-1").blockingGet()
    }
}
