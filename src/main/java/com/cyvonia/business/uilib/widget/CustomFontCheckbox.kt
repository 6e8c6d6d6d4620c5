/*
 * A checkbox whose label font always comes from the two shared typefaces: plain bold requests get
 * the secondary typeface and all other styles get the primary one. Each constructor applies the
 * font once, from android:textStyle read as an integer, with normal as the default.
 */
package com.cyvonia.business.uilib.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.CheckBox
import com.cyvonia.business.uilib.TypefaceHolder

open class CustomFontCheckbox : CheckBox {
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
            // getAttributeIntValue returns the style flags as written in XML, so a value combining
            // bold with italic does not match BOLD below.
            this.setTypeface(null, attrs.getAttributeIntValue(
                    "http://schemas.android.com/apk/res/android", "textStyle", Typeface.NORMAL))
        } else {
            this.setTypeface(null, Typeface.NORMAL)
        }
    }

    override fun setTypeface(tf: Typeface?, style: Int) {
        if (style == Typeface.BOLD) {
            super.setTypeface(TypefaceHolder.instance.secondaryTypeface)
        } else {
            super.setTypeface(TypefaceHolder.instance.primaryTypeface)
        }
    }
}
