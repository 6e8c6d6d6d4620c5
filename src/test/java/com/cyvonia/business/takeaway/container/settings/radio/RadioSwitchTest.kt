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
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RadioSwitchTest {

    /** Opens the RadioActivity the tapped row started and picks the item with that title. */
    private fun choose(from: Activity, row: View, title: String) {
        row.performClick()
        val radio = Robolectric.buildActivity(RadioActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        val list = StandIn.shownView(radio).findViewById<ListView>(R.id.rvFssbRadioView)
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as com.cyvonia.business.uilib.widget.radioview.RadioListView.RadioItem).title == title }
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
        StandIn.waitUntil { root.findViewById<View>(R.id.llFsVisibility).visibility == View.VISIBLE }

        Thread.sleep(1100)
        choose(fragment.activity!!, root.findViewById(R.id.inFsBusinessGroupSet), "小巷面馆")
        StandIn.waitUntil { Store.Session.businessGroupListInfo.activeUid == "bg-2" }
        StandIn.waitUntil { Store.Session.currentBusinessOrNull?.uid == "b-3" }

        Thread.sleep(1100)
        choose(fragment.activity!!, root.findViewById(R.id.inFsBusinessGroupSet), "好味道餐饮")
        StandIn.waitUntil { Store.Session.businessGroupListInfo.activeUid == "bg-1" }
        StandIn.waitUntil { Store.Session.currentBusinessOrNull == null }
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.llFsBgVisibility).visibility)
    }

    /** S20: each alert's choice lands in its own ring_configs field. */
    @Test
    fun ringChoiceLandsInItsOwnField() {
        StandIn.signIn("13800000001", "123456")
        val before = StandIn.business("b-1").voiceConfigs
        val ring = Robolectric.buildActivity(RingMessageActivity::class.java).setup().get()
        val root = StandIn.shownView(ring)
        choose(ring, root.findViewById(R.id.inFsrOverdue), "循环提醒")
        StandIn.waitUntil { StandIn.business("b-1").voiceConfigs.overdueOrder == "loop" }
        val after = StandIn.business("b-1").voiceConfigs
        assertEquals(before.newOrder, after.newOrder)
        assertEquals(before.deliverException, after.deliverException)
        assertEquals(before.printerDisconnect, after.printerDisconnect)
        assertEquals(before.networkDisconnect, after.networkDisconnect)
        StandIn.waitUntil { root.findViewById<View>(R.id.inFsrOverdue).findViewById<CustomFontTextView>(R.id.tvIsSummary).text == "循环提醒" }
    }
}
