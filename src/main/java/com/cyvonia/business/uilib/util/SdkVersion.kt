/*
 * Checks whether the device's SDK level is at least Android N (API 24).
 */
package com.cyvonia.business.uilib.util

import android.os.Build

object SdkVersion {
    private val sdkInt get() = Build.VERSION.SDK_INT
    val isAndroidNougatOrLater get() = sdkInt >= Build.VERSION_CODES.N
}
