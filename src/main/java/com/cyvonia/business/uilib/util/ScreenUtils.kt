/*
 * Reports the display's width and height in pixels from a Resources object, which setResources
 * must supply before either getter is called.
 */
package com.cyvonia.business.uilib.util

import android.content.res.Resources

object ScreenUtils {
    private lateinit var sResources: Resources

    @JvmStatic
    fun setResources(resources: Resources) {
        sResources = resources
    }

    @JvmStatic
    fun getScreenWidth(): Int {
        return sResources.displayMetrics.widthPixels
    }

    @JvmStatic
    fun getScreenHeight(): Int {
        return sResources.displayMetrics.heightPixels
    }
}
