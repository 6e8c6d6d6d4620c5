/*
 * Gives a button a rounded background that changes color when pressed or disabled. Each
 * constructor first overrides the resource defaults with any XML attributes, then builds three
 * rounded drawables with the same corner radius and installs them together as one state list
 * background. The background is built only during construction, so the fields have no effect
 * afterwards.
 */
package com.cyvonia.business.uilib.widget

import android.content.Context
import android.util.AttributeSet
import com.cyvonia.business.uilib.ResourceIds
import com.cyvonia.business.uilib.constants.AppConstants
import com.cyvonia.business.uilib.util.DrawableUtils

/**
 * A Button which has different color states and rounded corner
 */
class RoundCornerButton : CustomFontButton {
    private var cornerRadius = resources.getDimensionPixelSize(ResourceIds.Dimen.radius_card_view)
    private var normalColor = resources.getColor(ResourceIds.Color.btn_bg_normal)
    private var pressedColor = resources.getColor(ResourceIds.Color.btn_bg_normal_pressed)
    private var disabledColor = resources.getColor(ResourceIds.Color.grey_ea)

    constructor(context: Context) : super(context) {
        initAttrs(context, null, 0)
        applyBackground(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttrs(context, attrs, 0)
        applyBackground(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttrs(context, attrs, defStyleAttr)
        applyBackground(context)
    }

    /**
     * Each read falls back to the current field, so a missing attribute keeps the resource
     * default; the TypedArray is recycled after the last read.
     */
    private fun initAttrs(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        with(context.obtainStyledAttributes(attrs, ResourceIds.Styleable.RoundCornerButton, defStyleAttr, AppConstants.DefaultIndex.instance.value)) {
            if (this != null) {
                cornerRadius = getDimensionPixelSize(ResourceIds.Styleable.RoundCornerButton_corner_radius, cornerRadius)
                normalColor = getColor(ResourceIds.Styleable.RoundCornerButton_background_color_normal, normalColor)
                pressedColor = getColor(ResourceIds.Styleable.RoundCornerButton_background_color_pressed, pressedColor)
                disabledColor = getColor(ResourceIds.Styleable.RoundCornerButton_background_color_disabled, disabledColor)
                recycle()
            }
        }
    }

    private fun applyBackground(context: Context) {
        val normalDrawable = DrawableUtils.createRoundedDrawable(normalColor, cornerRadius.toFloat(), 0, 0)
        val pressedDrawable = DrawableUtils.createRoundedDrawable(pressedColor, cornerRadius.toFloat(), 0, 0)
        val disabledDrawable = DrawableUtils.createRoundedDrawable(disabledColor, cornerRadius.toFloat(), 0, 0)
        // This replaces any background the superclass applied from XML or style.
        setBackgroundDrawable(DrawableUtils.createStateListDrawable(normalDrawable, pressedDrawable, null, disabledDrawable))
    }
}
