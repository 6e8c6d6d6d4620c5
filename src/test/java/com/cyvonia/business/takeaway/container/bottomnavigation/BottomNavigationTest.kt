/*
 * Drives the app through the shared testing helpers. Each test gets a freshly launched app, logs
 * in, then checks one main-screen behavior, either by polling with waitUntil or by reading what
 * the shadows recorded: started activities, started services and toasts. The property set in the
 * companion must be in place before RxJava first runs, which is why it is set from @BeforeClass.
 */
package com.cyvonia.business.takeaway.container.bottomnavigation

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Environment
import android.support.design.widget.BottomNavigationView
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.TakeawayApplicationLike
import com.cyvonia.business.takeaway.container.bottomnavigation.update.UpdateDialogFragment
import com.cyvonia.business.takeaway.service.RestartService
import com.cyvonia.business.takeaway.testing.StandIn
import com.cyvonia.business.takeaway.testing.StandInTestRunner
import com.cyvonia.business.takeaway.testing.launchApp
import com.cyvonia.business.takeaway.testing.loginToMainScreen
import com.cyvonia.business.takeaway.testing.loginToOrderCenter
import com.cyvonia.business.takeaway.testing.pullDown
import com.cyvonia.business.takeaway.testing.statusOf
import com.cyvonia.business.takeaway.testing.waitUntil
import com.cyvonia.business.takeaway.tool.UpdateManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(StandInTestRunner::class)
@LazyApplication(LazyLoad.ON)
class BottomNavigationTest {
    companion object {
        /** One RxJava computation thread, as on a one-core device; set before RxJava's schedulers start. */
        @JvmStatic
        @BeforeClass
        fun oneComputationThread() {
            System.setProperty("rx2.computation-threads", "1")
        }
    }

    /**
     * JUnit makes a new instance for each test method, so every test launches the app again and
     * starts from its own state.
     */
    private val app = launchApp()

    /** The update poll, started 3 s after the main screen opens, leaves the computation thread to the 待接单 feed's refresh gate. */
    @Test
    fun theFeedStillRefreshesOnEachPullDownAfterTheUpdatePollHasStarted() {
        val accept = loginToOrderCenter()[0]
        // The poll begins 3 s after the main screen opens, so waiting 4 s from login leaves a
        // second of margin for it to have started.
        val pollStarted = System.currentTimeMillis() + 4000
        waitUntil { System.currentTimeMillis() > pollStarted }

        // There are two customers, so the feed must refresh on the second pull as well, not only
        // on the first pull after the poll starts.
        for (customer in listOf("下拉客一", "下拉客二")) {
            val number = StandIn.placeOrderFor(customer)
            Thread.sleep(1100)
            // The pull comes after the order exists, so only a refresh started by this pull can
            // bring the order in; awaitUntil then waits for the accept page to report it as
            // wf_business_accept.
            accept.view!!.findViewById<SwipeRefreshLayout>(R.id.srlFoContent).pullDown()
            StandIn.awaitUntil { accept.statusOf(number) == "wf_business_accept" }
        }
    }

    @Test
    fun theMainScreenSwitchesBetweenItsFourTabs() {
        val main = loginToMainScreen()
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        val navigation = main.findViewById<BottomNavigationView>(R.id.navigation)
        assertEquals(4, pager.adapter!!.count)

        // navigation_order comes last, so the check ends with a real move back from page 3 to page
        // 0 rather than selecting the page already shown.
        listOf(R.id.navigation_order_history to 1, R.id.navigation_business_manage to 2,
                R.id.navigation_settings to 3, R.id.navigation_order to 0).forEach { (item, page) ->
            navigation.selectedItemId = item
            assertEquals(page, pager.currentItem)
        }
    }

    @Test
    fun aNewerReleaseIsDownloadedAndHandedToTheInstaller() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val main = loginToMainScreen()
        var dialog: UpdateDialogFragment? = null
        // also stores the found dialog in dialog while the predicate tests it, so the loop ends
        // holding the dialog it saw.
        waitUntil { main.supportFragmentManager.fragments.filterIsInstance<UpdateDialogFragment>().firstOrNull().also { dialog = it } != null }

        dialog!!.dialog!!.findViewById<View>(R.id.tvFuSure).performClick()
        // peek leaves the intent in the queue, so nextStartedActivity below still returns it.
        waitUntil { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }

        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.cyvonia.business.takeaway.fileProvider", install.data!!.authority)
        assertTrue(File(Environment.getExternalStorageDirectory(), "cyvonia_takeaway/update.apk").length() > 0)
    }

    @Test
    fun aRestartLogsOutThenStartsTheRestartService() {
        loginToMainScreen()
        TakeawayApplicationLike.instance.reStartApplication("test")

        waitUntil { ShadowToast.getTextOfLatestToast() == "正在重启应用..." }
        // Drains every started service until the queue is empty, so RestartService passes no
        // matter what else was started before or after it.
        val services = generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }.toList()
        assertTrue(RestartService::class.java.name in services)
    }

    /** Updating through the store app, as the update dialog does on its devices, starts nothing while the store is missing or has no launcher screen. */
    @Test
    fun theStoreUpdateStartsNothingWithoutAStoreToOpen() {
        UpdateManager.openAppMarket(app, "com.cyvonia.business.takeaway")
        val store = "com.centerm.lklapplicationshop"
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = store; applicationInfo = ApplicationInfo().apply { packageName = store } })
        UpdateManager.openAppMarket(app, "com.cyvonia.business.takeaway")
        // Neither call consumed a started activity, so null here covers both cases: no store at
        // all, and a store with no launcher activity.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }
}
