package com.cyvonia.business.uilib

import android.graphics.Typeface

/**
 * Both start null; a null typeface assigned to a Paint leaves it on the default font.
 */
object TypefaceHolder {
    var primaryTypeface: Typeface? = null
    var secondaryTypeface: Typeface? = null
}
