/*
 * Process-wide typeface slots; TextMarkTransformation draws watermark text with the primary one.
 */
package com.cyvonia.business.uilib

import android.graphics.Typeface

object TypefaceHolder {
    val instance get() = this
    var primaryTypeface: Typeface? = null
    var secondaryTypeface: Typeface? = null
}
