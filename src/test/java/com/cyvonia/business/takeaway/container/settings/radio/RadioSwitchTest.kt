/*
 * Tests store and group switching from the settings fragment, and the ring-message choices, all of
 * which go through RadioActivity. choose clicks a row and builds the RadioActivity from the intent
 * the host recorded. It keeps that activity in lastRadio and clicks the list item with the given
 * title. The tests then poll Store.Session or the business record for the outcome. The failure
 * test reads lastRadio after choose, since choose returns nothing.
 */
package com.cyvonia.business.takeaway.container.settings.radio

import android.app.Activity
import android.view.View
import android.widget.ListView
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.container.settings.SettingsFragment
import com.cyvonia.business.takeaway.container.settings.ringmessage.RingMessageActivity
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.testing.StandIn
import com.cyvonia.business.uilib.widget.CustomFontTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import com.cyvonia.business.takeaway.testing.StandInTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(StandInTestRunner::class)
@Config(application = android.app.Application::class)
class RadioSwitchTest {

    /** Opens the RadioActivity the tapped row started and picks the item with that title. */
    private fun choose(from: Activity, row: View, title: String) {
        row.performClick()
        // The row only records an intent. The RadioActivity is built from that intent, so it gets
        // the row's extras.
        val radio = Robolectric.buildActivity(RadioActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        // Kept in the companion so a test can reach the latest RadioActivity. It is never cleared.
        lastRadio = radio
        val list = StandIn.shownView(radio).findViewById<ListView>(R.id.rvFssbRadioView)
        // Each item is cast to RadioItem to compare titles. first throws if no item has the given
        // title.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as com.cyvonia.business.uilib.widget.radioview.RadioListView.RadioItem).title == title }
        // Passes a null view with the position as both index and id, which is enough to trigger
        // the list's item-click handling.
        list.performItemClick(null, position, position.toLong())
    }

    /** S7/S8: a boss switches to one store and back to all, then to another group and back. */
    @Test
    fun switchStoreAndGroup() {
        StandIn.signIn("13800000000", "123456")
        val fragment = StandIn.host(SettingsFragment.newInstance())
        val root = fragment.view!!
        choose(fragment.activity!!, root.findViewById(R.id.inFsBusiness), "好味道(人民广场店)")
        StandIn.waitUntil { Store.Session.currentBusinessOrNull?.uid == "b-1" }
        // The visibility change shows that the fragment has redrawn for a single store.
        StandIn.waitUntil { root.findViewById<View>(R.id.llFsVisibility).visibility == View.VISIBLE }

        Thread.sleep(1100)
        choose(fragment.activity!!, root.findViewById(R.id.inFsBusinessGroupSet), "小巷面馆")
        // Choosing the second group makes bg-2 active and, with it, its single store b-3 current.
        StandIn.waitUntil { Store.Session.businessGroupListInfo.activeUid == "bg-2" }
        StandIn.waitUntil { Store.Session.currentBusinessOrNull?.uid == "b-3" }

        Thread.sleep(1100)
        choose(fragment.activity!!, root.findViewById(R.id.inFsBusinessGroupSet), "好味道餐饮")
        StandIn.waitUntil { Store.Session.businessGroupListInfo.activeUid == "bg-1" }
        // Going back to bg-1 leaves no single store current, and the group-level section is shown.
        StandIn.waitUntil { Store.Session.currentBusinessOrNull == null }
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.llFsBgVisibility).visibility)
    }

    /** S20: each alert's choice lands in its own ring_configs field. */
    @Test
    fun ringChoiceLandsInItsOwnField() {
        StandIn.signIn("13800000001", "123456")
        // Snapshot of all alert fields, so the test can check that only overdueOrder changes.
        val before = StandIn.business("b-1").voiceConfigs
        val ring = Robolectric.buildActivity(RingMessageActivity::class.java).setup().get()
        val root = StandIn.shownView(ring)
        choose(ring, root.findViewById(R.id.inFsrOverdue), "循环提醒")
        // The "循环提醒" choice must be stored as "loop" in overdueOrder, and the four other fields
        // compared below must be unchanged.
        StandIn.waitUntil { StandIn.business("b-1").voiceConfigs.overdueOrder == "loop" }
        val after = StandIn.business("b-1").voiceConfigs
        assertEquals(before.newOrder, after.newOrder)
        assertEquals(before.deliverException, after.deliverException)
        assertEquals(before.printerDisconnect, after.printerDisconnect)
        assertEquals(before.networkDisconnect, after.networkDisconnect)
        StandIn.waitUntil { root.findViewById<View>(R.id.inFsrOverdue).findViewById<CustomFontTextView>(R.id.tvIsSummary).text == "循环提醒" }
    }

    /** S7: when the chosen store cannot be loaded, "切换失败" is shown and the list goes back to the last choice. */
    @Test
    fun failedSwitchRevertsTheChoice() {
        StandIn.signIn("13800000000", "123456")
        // a store the session lists but the server no longer has
        Store.Session.setBusinessList(Store.Session.getBusinessList() + StandIn.business("b-1").copy(uid = "b-gone", name = "已关闭的店"))
        val fragment = StandIn.host(SettingsFragment.newInstance())
        choose(fragment.activity!!, fragment.view!!.findViewById(R.id.inFsBusiness), "已关闭的店")
        // lastRadio!! fails if choose did not set it in this test.
        val radio = StandIn.shownView(RadioSwitchTest.lastRadio!!)
        val list = radio.findViewById<ListView>(R.id.rvFssbRadioView)
        StandIn.waitUntil { (org.robolectric.shadows.ShadowDialog.getLatestDialog() as? com.afollestad.materialdialogs.MaterialDialog)?.titleView?.text == "切换失败" }
        // Collects every checked item. The list must end with only "全部门店" checked and no store
        // current.
        val checked = (0 until list.adapter.count).map { list.adapter.getItem(it) as com.cyvonia.business.uilib.widget.radioview.RadioListView.RadioItem }.filter { it.isCheck }
        assertEquals(listOf("全部门店"), checked.map { it.title })
        assertNull(Store.Session.currentBusinessOrNull)
    }

    /**
     * JUnit makes a new instance for each test, so a field shared by choose and the tests lives in
     * the companion.
     */
    companion object {
        var lastRadio: RadioActivity? = null
    }
}
