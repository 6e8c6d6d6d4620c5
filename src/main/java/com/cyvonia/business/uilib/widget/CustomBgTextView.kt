/*
 * Gives a text view a rounded-rectangle background that changes when the view is pressed or
 * disabled. Each constructor reads the fill colour, border colour, border width and corner radius
 * for the normal, pressed and disabled states from attributes. applyBackground then builds one
 * rounded drawable per state and combines them into a state-list background. Pressed and disabled
 * values fall back to the normal ones, so only the normal set needs to be given. A changed field
 * takes effect only when applyBackground runs again, as setBgNormalBorderColor does.
 */
package com.cyvonia.business.uilib.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import com.cyvonia.business.uilib.R
import com.cyvonia.business.uilib.constants.AppConstants
import com.cyvonia.business.uilib.util.DrawableUtils

class CustomBgTextView : CustomFontTextView {
    /**
     * Before any attributes are read, every state is transparent, with no border and no rounding.
     */
    private var bgNormalSolidColor = Color.TRANSPARENT
    private var bgNormalBorderColor = bgNormalSolidColor
    private var bgNormalBorderWidth = 0
    private var bgNormalCornerRadius = 0

    private var bgPressedSolidColor = Color.TRANSPARENT
    private var bgPressedBorderColor = bgNormalSolidColor
    private var bgPressedBorderWidth = bgNormalBorderWidth
    private var bgPressedCornerRadius = bgNormalCornerRadius

    private var bgDisabledSolidColor = Color.TRANSPARENT
    private var bgDisabledBorderColor = bgNormalSolidColor
    private var bgDisabledBorderWidth = bgNormalBorderWidth
    private var bgDisabledCornerRadius = bgNormalCornerRadius

    constructor(context: Context) : super(context) {
        initAttributes(context, null, 0)
        // applyBackground must follow initAttributes, which fills the fields it reads.
        applyBackground(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttributes(context, attrs, 0)
        applyBackground(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(context, attrs, defStyleAttr)
        applyBackground(context)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val array = context.obtainStyledAttributes(attrs,
                R.styleable.CustomBgTextView, defStyleAttr, AppConstants.DefaultIndex.instance.value)
        array?.let {
            // Normal attributes
            bgNormalSolidColor = array.getColor(R.styleable.CustomBgTextView_bg_normal_solid_color, bgNormalSolidColor)
            bgNormalBorderColor = array.getColor(R.styleable.CustomBgTextView_bg_normal_border_color, bgNormalBorderColor)
            bgNormalBorderWidth = array.getDimensionPixelSize(R.styleable.CustomBgTextView_bg_normal_border_width, bgNormalBorderWidth)
            bgNormalCornerRadius = array.getDimensionPixelSize(R.styleable.CustomBgTextView_bg_normal_corner_radius, bgNormalCornerRadius)

            // Pressed attributes
            bgPressedSolidColor = array.getColor(R.styleable.CustomBgTextView_bg_pressed_solid_color, bgNormalSolidColor)
            bgPressedBorderColor = array.getColor(R.styleable.CustomBgTextView_bg_pressed_border_color, bgNormalBorderColor)
            bgPressedBorderWidth = array.getDimensionPixelSize(R.styleable.CustomBgTextView_bg_pressed_border_width, bgNormalBorderWidth)
            bgPressedCornerRadius = array.getDimensionPixelSize(R.styleable.CustomBgTextView_bg_pressed_corner_radius, bgNormalCornerRadius)

            // Disabled attributes
            bgDisabledSolidColor = array.getColor(R.styleable.CustomBgTextView_bg_disabled_solid_color, bgNormalSolidColor)
            bgDisabledBorderColor = array.getColor(R.styleable.CustomBgTextView_bg_disabled_border_color, bgNormalBorderColor)
            bgDisabledBorderWidth = array.getDimensionPixelSize(R.styleable.CustomBgTextView_bg_disabled_border_width, bgNormalBorderWidth)
            bgDisabledCornerRadius = array.getDimensionPixelSize(R.styleable.CustomBgTextView_bg_disabled_corner_radius, bgNormalCornerRadius)

            array.recycle()
        }
    }

    private fun applyBackground(context: Context) {
        val normal = DrawableUtils.createRoundedDrawable(bgNormalSolidColor,
                bgNormalCornerRadius.toFloat(), bgNormalBorderWidth, bgNormalBorderColor)

        val pressed = DrawableUtils.createRoundedDrawable(bgPressedSolidColor,
                bgPressedCornerRadius.toFloat(), bgPressedBorderWidth, bgPressedBorderColor)

        val disabled = DrawableUtils.createRoundedDrawable(bgDisabledSolidColor,
                bgDisabledCornerRadius.toFloat(), bgDisabledBorderWidth, bgDisabledBorderColor)

        // Each call builds a fresh state list and sets it as the background, so later calls
        // replace the whole background.
        val background = DrawableUtils.createStateListDrawable(normal, pressed, null, disabled)
        setBackground(background)
    }

    /**
     * Only the normal border changes. The pressed and disabled border colours keep what they took
     * at construction, because the fallbacks are not worked out again.
     */
    fun setBgNormalBorderColor(bgNormalBorderColor: Int) {
        this.bgNormalBorderColor = bgNormalBorderColor
        applyBackground(context)
    }
}
