package com.cyvonia.business.takeaway.testing

import com.cyvonia.business.takeaway.MainApplication
import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The app as it starts, with Robolectric's media player told that the ring sound it loads at
 * start is a playable clip.
 */
class RingSoundApplication : MainApplication() {
    override fun onCreate() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        super.onCreate()
    }
}
