/*
 * Goes from the main screen's settings tab into the print settings and saves a print count of 3
 * through its editor. It then checks printTimes on the current business in Store.Session. The
 * settings row starts PrintActivity by intent, so the test builds that activity itself from the
 * intent the application recorded.
 */
package com.cyvonia.business.takeaway.container.settings.print

import android.support.design.widget.BottomNavigationView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.container.settings.update.UpdateFragment
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.testing.StandInTestRunner
import com.cyvonia.business.takeaway.testing.launchApp
import com.cyvonia.business.takeaway.testing.loginToMainScreen
import com.cyvonia.business.takeaway.testing.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowLooper

@RunWith(StandInTestRunner::class)
@LazyApplication(LazyLoad.ON)
class PrintCountTest {

    @Test
    fun thePrintCountIsSavedOnTheServerFromThePrintSettings() {
        val app = launchApp()
        val main = loginToMainScreen()
        // Selecting the tab only queues its work. idleMainLooper runs that work so inFsPrintSet
        // exists before it is looked up.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_settings
        ShadowLooper.idleMainLooper()
        main.findViewById<View>(R.id.inFsPrintSet).performClick()
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        // nextStartedActivity consumes the intent that the wait above only peeked at.
        val print = Robolectric.buildActivity(PrintActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()

        print.findViewById<View>(R.id.inFspPrintCount).performClick()
        // Runs the queued work so the UpdateFragment is attached before the lookup below. That
        // lookup fails through single() if none or more than one is present.
        ShadowLooper.idleMainLooper()
        // The editor takes the print screen's place, head bar and all.
        val editor = print.supportFragmentManager.fragments.filterIsInstance<UpdateFragment>().single().view!!
        editor.findViewById<EditText>(R.id.etFsebBusiness).setText("3")
        editor.findViewById<TextView>(R.id.hbAction).performClick()
        // The save reaches printTimes only later, so it is polled before the exact check.
        waitUntil { Store.Session.currentBusiness.printTimes == 3 }
        assertEquals(3, Store.Session.currentBusiness.printTimes)
    }
}
