/*
 * Checks the settings screen, hosted through StandIn.host, for a store manager and for the boss of
 * a business group. Each switch is clicked, then the server's record is read, through
 * StandIn.business or the group config API. Only that switch's field may change, and dependent
 * switches and sections must follow. The last test signs out and checks the stored token and the
 * restart. Changes persist on the server between tests, so seed values are put back where later
 * tests need them.
 */
package com.cyvonia.business.takeaway.container.settings

import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.Switch
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.testing.StandIn
import com.cyvonia.business.takeaway.testing.pullDown
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.service.RestartService
import org.junit.Test
import org.junit.runner.RunWith
import com.cyvonia.business.takeaway.testing.StandInTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(StandInTestRunner::class)
@Config(application = android.app.Application::class)
class SettingsFragmentTest {

    /**
     * Every row is an included layout whose switch has the same id swIsOpen, so the row is found
     * first and the switch looked up inside it.
     */
    private fun View.switchIn(rowId: Int) = findViewById<View>(rowId).findViewById<Switch>(R.id.swIsOpen)

    /** S1–S3: a manager sees the store rows; each switch sends its own field; pull-to-refresh reloads. */
    @Test
    fun managerSwitchesSendTheirOwnFieldAndPullToRefreshReloads() {
        StandIn.signIn("13800000001", "123456")
        val root = StandIn.host(SettingsFragment.newInstance()).view!!
        // A manager sees the store rows and not the group section.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.llFsVisibility).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.llFsBgVisibility).visibility)

        // auto-accept on: only enable_auto_accept changes
        root.switchIn(R.id.inFsIsAuto).performClick()
        // Polls the server's record; the next line checks takeaway was left on.
        StandIn.waitUntil { StandIn.business("b-1").enableAutoAccept }
        assertTrue(StandIn.business("b-1").enableTakeaway)

        // takeaway off: enable_takeaway goes off and takes auto-accept with it
        root.switchIn(R.id.inFsTakeaway).performClick()
        StandIn.waitUntil { !StandIn.business("b-1").enableTakeaway }
        // Turning takeaway off also turned auto-accept off on the server; the auto-accept switch
        // is then disabled on screen.
        assertFalse(StandIn.business("b-1").enableAutoAccept)
        StandIn.waitUntil { !root.switchIn(R.id.inFsIsAuto).isEnabled }

        // changed elsewhere, then pulled down: the screen shows the server's state again
        com.cyvonia.business.takeaway.network.TakeawayApi.updateBusiness("13800000001", "b-1",
                com.google.gson.JsonObject().apply { addProperty("enable_takeaway", true) }).blockingGet()
        // Takeaway was turned back on through the API, so only a reload can show it.
        val refresh = root.findViewById<SwipeRefreshLayout>(R.id.srlFsContainer)
        refresh.pullDown()
        StandIn.waitUntil { root.switchIn(R.id.inFsTakeaway).isChecked }
        assertTrue(Store.Session.currentBusiness.enableTakeaway)
        // With takeaway on again, the auto-accept switch is enabled once more.
        assertTrue(root.switchIn(R.id.inFsIsAuto).isEnabled)
    }

    /** S4–S6: a boss over the whole group switches prepay, points deduction, points reward and group takeaway, each its own field. */
    @Test
    fun bossGroupSwitchesSendTheirOwnField() {
        StandIn.signIn("13800000000", "123456")
        val root = StandIn.host(SettingsFragment.newInstance()).view!!
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.llFsBgVisibility).visibility)
        val groupUid = Store.Session.businessGroupListInfo.activeUid!!
        // Reads the group config from the server on every call.
        fun config() = TakeawayApi.pullBusinessGroupConfig("13800000000", groupUid).blockingGet()
        // the app's own copy, stored once a change's request and its reload are done (a reload still on its way could overwrite a later change)
        fun session() = Store.Session.businessGroupConfigInfo

        root.switchIn(R.id.inFsPointDeduct).performClick()
        // Waits on the session copy, which is stored only after the request and its reload finish;
        // the server is then checked to show the other two untouched.
        StandIn.waitUntil { !session().isPointDeduct() }
        assertTrue(config().isPointReward() && config().isPrepayDeduct())
        root.switchIn(R.id.inFsPointReward).performClick()
        StandIn.waitUntil { !session().isPointReward() }
        root.switchIn(R.id.inFsPrepayDeduct).performClick()
        StandIn.waitUntil { !session().isPrepayDeduct() }

        // turning group takeaway off asks first
        root.switchIn(R.id.inFsBgTakeaway).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        StandIn.waitUntil { !config().enableTakeaway }
        // With group takeaway off, the deduction section is hidden.
        StandIn.waitUntil { root.findViewById<View>(R.id.llFsDeductVisibility).visibility == View.GONE }
        // StandIn.clickAgain turns group takeaway back on.
        StandIn.clickAgain(root.switchIn(R.id.inFsBgTakeaway))
        StandIn.waitUntil { config().enableTakeaway }
        // the seed's usages back, for the other tests
        val usages = com.google.gson.JsonParser().parse("""["takeaway"]""")
        TakeawayApi.updateBusinessGroupSettings("13800000000", groupUid, com.google.gson.JsonObject().apply {
            add("points_exchange_trade_usages", usages); add("points_add_trade_usages", usages) }).blockingGet()
        TakeawayApi.updateBusinessGroupConfig("13800000000", groupUid, com.google.gson.JsonObject().apply { add("prepay_trade_usages", usages) }).blockingGet()
        assertTrue(config().isPointDeduct() && config().isPointReward() && config().isPrepayDeduct())
    }

    /** S9: signing out clears the token, logs out and restarts the app. */
    @Test
    fun signOutClearsTokenAndRestarts() {
        StandIn.signIn("13800000001", "123456")
        val application = RuntimeEnvironment.getApplication()
        // A token is stored first so that its clearing can be observed.
        application.getSharedPreferences("merchant_sp", 0).edit().putString("token", "t").commit()
        val root = StandIn.host(SettingsFragment.newInstance()).view!!
        root.findViewById<View>(R.id.tvFsSignOut).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() == "正在重启应用..." }
        // The token key is present and empty, not removed: a removed key would return the null
        // default.
        assertEquals("", application.getSharedPreferences("merchant_sp", 0).getString("token", null))
        // Signing out must start RestartService next.
        assertEquals(RestartService::class.java.name, shadowOf(application).nextStartedService.component!!.className)
    }
}
