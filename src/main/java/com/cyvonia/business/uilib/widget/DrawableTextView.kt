/*
 * Extends CustomFontTextView so each compound drawable can get a fixed pixel size and, on SDK 23
 * and below, a tint color. Sizes and color come from styled attributes or from the setters, and
 * are kept in fields. Every path ends in applyDrawableBounds, which walks the left, top, right and
 * bottom slots, sizes each drawable through setDrawableBounds, and wraps and tints it when needed.
 * It then pushes all four back with setCompoundDrawables, so each call reapplies every stored
 * setting.
 */
package com.cyvonia.business.uilib.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.ColorInt
import android.support.v4.graphics.drawable.DrawableCompat
import android.util.AttributeSet
import com.cyvonia.business.uilib.ResourceIds

/**
 * A custom textview that allows for additional control over drawables.
 * You can provide custom sizes & color to the drawable resources.
 * The color is applied as a tint on SDK 23 and below.
 */
class DrawableTextView : CustomFontTextView {

    companion object {
        /**
         * Marks a size or color that was never configured; the sizing and tint steps skip anything
         * still equal to it.
         */
        const val UNSET = -1
    }

    private var drawableColor = UNSET
    private var leftWidth = UNSET
    private var leftHeight = UNSET
    private var topWidth = UNSET
    private var topHeight = UNSET
    private var rightWidth = UNSET
    private var rightHeight = UNSET
    private var bottomWidth = UNSET
    private var bottomHeight = UNSET

    /**
     * Reads no attributes, so every size and the color stay UNSET until a setter is called.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(context, attrs, defStyleAttr = 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(context, attrs, defStyleAttr)
    }

    private fun readAttributes(context: Context, attrs: AttributeSet, defStyleAttr: Int) {
        context.obtainStyledAttributes(
            attrs,
            ResourceIds.Styleable.DrawableTextView,
            defStyleAttr,
            0
        )?.let {
            bottomHeight = it.getDimensionPixelSize(ResourceIds.Styleable.DrawableTextView_drawable_bottom_height, UNSET)
            bottomWidth = it.getDimensionPixelSize(ResourceIds.Styleable.DrawableTextView_drawable_bottom_width, UNSET)
            leftHeight = it.getDimensionPixelSize(ResourceIds.Styleable.DrawableTextView_drawable_left_height, UNSET)
            leftWidth = it.getDimensionPixelSize(ResourceIds.Styleable.DrawableTextView_drawable_left_width, UNSET)
            rightHeight = it.getDimensionPixelSize(ResourceIds.Styleable.DrawableTextView_drawable_right_height, UNSET)
            rightWidth = it.getDimensionPixelSize(ResourceIds.Styleable.DrawableTextView_drawable_right_width, UNSET)
            topHeight = it.getDimensionPixelSize(ResourceIds.Styleable.DrawableTextView_drawable_top_height, UNSET)
            topWidth = it.getDimensionPixelSize(ResourceIds.Styleable.DrawableTextView_drawable_top_width, UNSET)
            drawableColor = it.getColor(ResourceIds.Styleable.DrawableTextView_drawable_color, UNSET)
            it.recycle()
            // Drawables set by the superclass constructor are already in place here, so the
            // attribute sizes apply to them at once.
            val drawables = compoundDrawables
            applyDrawableBounds(drawables)
        }
    }

    private fun applyDrawableBounds(drawables: Array<Drawable?>) {
        for (i in 0 until drawables.size) {
            val d = drawables[i]
            setDrawableBounds(d, i)
            // Tinting runs only when a color was configured and the device is on SDK 23 or lower;
            // on newer devices drawableColor is stored but not applied here.
            if (android.os.Build.VERSION.SDK_INT <= 23 && drawableColor != UNSET) {
                d?.let {
                    // Below SDK 23 wrap returns a new drawable, so the tinted wrapper takes the slot.
                    var drawable = DrawableCompat.wrap(it)
                    DrawableCompat.setTint(drawable, drawableColor)
                    drawables[i] = drawable
                }
            }
        }
        // setCompoundDrawables draws each drawable at its current bounds, which is why bounds are
        // set first; slots with no configured size keep the bounds they already had.
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
    }

    private fun setDrawableBounds(d: Drawable?, i: Int) {
        if (d == null) {
            return
        }

        val width: Int
        val height: Int
        // Index follows the compoundDrawables order: 0 left, 1 top, 2 right, 3 bottom.
        when (i) {
            0 -> {
                width = leftWidth
                height = leftHeight
            }
            1 -> {
                width = topWidth
                height = topHeight
            }
            2 -> {
                width = rightWidth
                height = rightHeight
            }
            3 -> {
                width = bottomWidth
                height = bottomHeight
            }
            else -> {
                width = UNSET
                height = UNSET
            }
        }

        // Both dimensions must be set. With leftWidth 24 and leftHeight 24, the left drawable gets
        // bounds 0,0,24,24. With only the width set, its bounds stay unchanged.
        if (width != UNSET && height != UNSET) {
            d.setBounds(0, 0, width, height)
        }
    }

    /**
     * Stores a color value, not a resource id, and reapplies sizes and tint to the current
     * drawables.
     */
    fun setDrawableColor(color: Int) {
        drawableColor = color
        val drawables = compoundDrawables
        applyDrawableBounds(drawables)
    }

    /**
     * Sizes are in pixels, matching the attribute values read through getDimensionPixelSize.
     */
    fun setDrawableLeftSize(width: Int, height : Int) {
        leftWidth = width
        leftHeight = height
        applyDrawableBounds(compoundDrawables)
    }

    fun setDrawableLeft(resId: Int, @ColorInt drawableTint: Int? = null) {
        val drawables = compoundDrawables
        // The tint passed here is set on any SDK, separately from drawableColor. The drawable
        // starts at its intrinsic size; a configured left size replaces it below.
        val d = resources.getDrawable(resId).apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            drawableTint?.let {
                setTint(it)
            }
        }
        drawables[0] = d
        applyDrawableBounds(drawables)
    }

    fun setDrawableTop(resId: Int, @ColorInt drawableTint: Int? = null) {
        val drawables = compoundDrawables
        // Works as setDrawableLeft does, but fills the top slot, so the top size fields decide the
        // final bounds.
        val d = resources.getDrawable(resId).apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            drawableTint?.let {
                setTint(it)
            }
        }
        drawables[1] = d
        applyDrawableBounds(drawables)
    }
}
