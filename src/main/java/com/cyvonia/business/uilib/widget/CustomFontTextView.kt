/*
 * Sends every typeface request to one of two shared fonts in TypefaceHolder: a style of BOLD picks
 * secondaryTypeface, any other style picks primaryTypeface, and the Typeface argument is ignored.
 * The constructors read android:textStyle from the XML attributes and default to NORMAL.
 */
package com.cyvonia.business.uilib.widget

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import com.cyvonia.business.uilib.TypefaceHolder

open class CustomFontTextView : AppCompatTextView {
    constructor(context: Context) : super(context) {
        setCustomFont(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setCustomFont(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        setCustomFont(attrs)
    }

    private fun setCustomFont(attrs: AttributeSet?){
        var typeStyle = Typeface.NORMAL
        attrs?.let {
            typeStyle = it.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL)
        }

        setTypeface(null, typeStyle)
    }

    override fun setTypeface(tf: Typeface?, style: Int) {
        // Only an exact BOLD matches, so BOLD_ITALIC falls through to the primary font.
        if (style == Typeface.BOLD){
            super.setTypeface(TypefaceHolder.secondaryTypeface)
        } else {
            super.setTypeface(TypefaceHolder.primaryTypeface)
        }
    }
}
