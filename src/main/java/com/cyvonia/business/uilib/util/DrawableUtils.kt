/*
 * Builds color state lists and drawables for view backgrounds in code. State-based lookups take
 * the first entry whose state spec matches, so the order of entries decides the result.
 */
package com.cyvonia.business.uilib.util

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet

object DrawableUtils {
    @JvmStatic
    fun createColorStateList(
        enabledColor: Int, pressedColor: Int = enabledColor,
        disabledColor: Int = enabledColor,
        notCheckedColor: Int = enabledColor
    ): ColorStateList {
        // A pressed, enabled view gets pressedColor because the pressed row comes before the
        // enabled row. A disabled view gets disabledColor from the third row.
        val states = arrayOf(
            intArrayOf(android.R.attr.state_pressed), intArrayOf(android.R.attr.state_enabled), intArrayOf(
                -android.R.attr.state_enabled
            ), intArrayOf(-android.R.attr.state_checked)
        )
        val colors =
            intArrayOf(
                pressedColor,
                enabledColor,
                disabledColor,
                notCheckedColor
            )
        return ColorStateList(states, colors)
    }

    @JvmStatic
    fun createStateListDrawable(
        normal: Drawable, pressed: Drawable, focused: Drawable?
        = null, disabled: Drawable? = null
    ): StateListDrawable {
        val drawable = StateListDrawable()
        drawable.addState(intArrayOf(android.R.attr.state_pressed), pressed)
        drawable.addState(intArrayOf(android.R.attr.state_focused), focused)
        drawable.addState(intArrayOf(-android.R.attr.state_enabled), disabled)
        // The wildcard matches any state, so it goes last as the fallback; if it were added first,
        // it would hide the other entries.
        drawable.addState(StateSet.WILD_CARD, normal)
        return drawable
    }

    /**
     * Rounds the corners of the rectangle from createStrokedDrawable. With the default stroke
     * width of 0, no border is drawn.
     */
    fun createRoundedDrawable(color: Int, cornerRadius: Float, strokeWidth: Int = 0, strokeColor: Int = 0):
            GradientDrawable {
        val drawable = createStrokedDrawable(color, strokeWidth, strokeColor)
        drawable.cornerRadius = cornerRadius
        return drawable
    }

    /** The same with the radius in whole pixels, as getDimenPixelSize gives it. */
    fun createRoundedDrawable(color: Int, cornerRadius: Int, strokeWidth: Int = 0, strokeColor: Int = 0): GradientDrawable =
            createRoundedDrawable(color, cornerRadius.toFloat(), strokeWidth, strokeColor)

    /**
     * Returns a new drawable on each call, so changing the corners of one result doesn't touch any
     * other.
     */
    fun createStrokedDrawable(color: Int, strokeWidth: Int, strokeColor: Int): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setColor(color)
        drawable.setStroke(strokeWidth, strokeColor)
        return drawable
    }
}
