/*
 * An edit text with the same two-typeface rule as the other font widgets, plus a switch that can
 * stop it reacting to touch. While touchable is false, onTouchEvent returns false without passing
 * the event on to the superclass, so a tap neither moves the cursor nor is consumed here.
 */
package com.cyvonia.business.uilib.widget

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import android.view.MotionEvent
import com.cyvonia.business.uilib.TypefaceHolder

open class CustomFontEditText : AppCompatEditText {
    /**
     * It starts as true, so touch works normally until setTouchable(false) is called.
     */
    private var touchable: Boolean = true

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
        if (style == Typeface.BOLD) {
            super.setTypeface(TypefaceHolder.instance.secondaryTypeface)
        } else {
            super.setTypeface(TypefaceHolder.instance.primaryTypeface)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false leaves the event unhandled, so the parent views get a chance to handle
        // it.
        if (touchable) return super.onTouchEvent(event)
        return false
    }

    fun setTouchable(touchable: Boolean) {
        this.touchable = touchable
    }
}
