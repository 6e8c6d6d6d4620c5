/*
 * Checks that TakeawayRingManager's rings are spoken. Each test launches the app, calls play and
 * searches the Robolectric log under the SpeechSynthesizer tag for the expected announcement. The
 * second test calls stopLoopRing(13) 100 ms into ring 13's playback and lets the main looper run
 * ten seconds past it. It then checks that a later play(10) is still spoken, so a ring stopped
 * mid-speech must not block the rings after it.
 */
package com.cyvonia.business.takeaway.tool

import com.cyvonia.business.takeaway.model.Store
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.cyvonia.business.takeaway.testing.StandInTestRunner
import com.cyvonia.business.takeaway.testing.launchApp
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import com.cyvonia.business.takeaway.testing.StandIn

@RunWith(StandInTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class TakeawayRingManagerTest {

    @Test
    fun newOrderRingIsSpokenByTheSpeechEngine() {
        // The app's start initialises the speech engine and the ring manager.
        launchApp()
        Store.Session.setCurrentBusiness(null)

        TakeawayRingManager.play(10)

        assertTrue(ShadowLog.getLogsForTag("SpeechSynthesizer").any { it.msg.contains("您有新的惠外卖订单，请及时处理。") })
    }

    @Test
    fun aRingStoppedWhileItIsSpokenFinishesAndTheNextRingIsSpoken() {
        launchApp()
        StandIn.login() // b-1 rings printer_disconnect once
        TakeawayRingManager.play(13)
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
        // The printer is back while its alert is being spoken, as BluetoothDevicesReceiver stops it.
        TakeawayRingManager.stopLoopRing(13)
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS)
        // Clearing the log means the final assertion can pass only on speech logged by the second
        // play.
        ShadowLog.clear()
        TakeawayRingManager.play(10)
        assertTrue(ShadowLog.getLogsForTag("SpeechSynthesizer").any { it.msg.contains("您有新的惠外卖订单，请及时处理。") })
    }
}
