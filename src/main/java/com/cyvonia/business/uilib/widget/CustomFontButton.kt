/*
 * A button that replaces any requested typeface with one of two shared typefaces: a bold style
 * request gets the secondary one, and every other style gets the primary one. The constructors
 * apply this once, using android:textStyle from XML, or the normal style when no attributes are
 * given.
 */
package com.cyvonia.business.uilib.widget

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.AppCompatButton
import android.util.AttributeSet
import com.cyvonia.business.uilib.TypefaceHolder

open class CustomFontButton : AppCompatButton {
    constructor(context: Context) : super(context) {
        setCustomFont(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setCustomFont(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        setCustomFont(attrs)
    }

    private fun setCustomFont(attrs: AttributeSet?) {
        if (null != attrs) {
            this.setTypeface(null, attrs.getAttributeIntValue(
                    "http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL))
        } else {
            this.setTypeface(null, Typeface.NORMAL)
        }
    }

    override fun setTypeface(tf: Typeface?, style: Int) {
        // The passed typeface is ignored, and the style is compared for equality, so BOLD_ITALIC
        // gets the primary typeface.
        if (style == Typeface.BOLD) {
            super.setTypeface(TypefaceHolder.instance.secondaryTypeface)
        } else {
            super.setTypeface(TypefaceHolder.instance.primaryTypeface)
        }
    }
}
