/*
 * Checks that the connectivity receiver the app registers drives the shared MediaPlayer in
 * TakeawayRingManager. A lost network starts it, a returned network stops it, and a second loss
 * starts it again. The test changes the shadow ConnectivityManager's active network and sends
 * CONNECTIVITY_ACTION by hand. It then polls isPlaying with waitUntil, which idles the main looper
 * where the broadcast is delivered.
 */
package com.cyvonia.business.takeaway.receiver

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.ConnectivityManager
import com.cyvonia.business.takeaway.testing.StandInTestRunner
import com.cyvonia.business.takeaway.testing.launchApp
import com.cyvonia.business.takeaway.testing.waitUntil
import com.cyvonia.business.takeaway.tool.TakeawayRingManager
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers

@RunWith(StandInTestRunner::class)
@LazyApplication(LazyLoad.ON)
class NetworkAlarmTest {

    /** Losing the network sounds net_exception.mp3 (the receiver the app registers at start); its return stops it, and a later loss sounds it again. */
    @Test
    fun losingTheNetworkRingsUntilItReturns() {
        val app = launchApp()
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val connectivity = shadowOf(manager)
        // The network the app starts with is kept so it can be put back after the loss.
        val network = manager.activeNetworkInfo
        // The player is a private static field, read by reflection, so the test watches the same
        // instance the app plays.
        val sound = ReflectionHelpers.getStaticField<MediaPlayer>(TakeawayRingManager::class.java, "player")
        // As on a device, a call the player's state does not allow fails.
        shadowOf(sound).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)

        // A null active network reads as no connection.
        connectivity.setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // waitUntil throws an AssertionError after ten seconds if the player never starts.
        waitUntil { sound.isPlaying }

        connectivity.setActiveNetworkInfo(network)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitUntil { !sound.isPlaying }

        // Lost again (after the alert's one-second gate), it rings again.
        Thread.sleep(1100)
        connectivity.setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitUntil { sound.isPlaying }
    }
}
