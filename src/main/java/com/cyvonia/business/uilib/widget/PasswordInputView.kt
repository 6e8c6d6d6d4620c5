/*
 * Draws a password field as a row of passwordLength underline segments with one filled dot per
 * typed character, instead of the text itself. onTextChanged records the text length and
 * invalidates, and onDraw paints segments and dots from the current sizes and colors. The property
 * setters copy new values into the two paints and redraw.
 */
package com.cyvonia.business.uilib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

/**
 * Custom view used by password input widget
 */
class PasswordInputView(context: Context, attrs: AttributeSet) : CustomFontEditText(context, attrs) {
    private var inputLength = 0

    var borderColor = 0xFF58D1C8.toInt()
        set(value) {
            field = value
            borderPaint.color = value
            invalidate()
        }

    // The space between adjacent borders
    var borderGap = 15

    var borderWidth = 5f
        set(value) {
            field = value
            borderPaint.strokeWidth = value
            invalidate()
        }

    var passwordLength = 6
        set(value) {
            field = value
            invalidate()
        }

    var passwordColor = 0xFF000000
        set(value) {
            field = value
            dotPaint.color = value.toInt()
            invalidate()
        }

    var passwordWidth = 8f
        set(value) {
            field = value
            dotPaint.strokeWidth = value
            invalidate()
        }

    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Initializers do not run the setters, so this block copies the starting values into the
     * paints; it must follow the paint declarations.
     */
    init {
        borderPaint.strokeWidth = borderWidth
        borderPaint.color = borderColor
        dotPaint.strokeWidth = passwordWidth
        dotPaint.style = Paint.Style.FILL
        dotPaint.color = passwordColor.toInt()
    }

    /**
     * super.onDraw is not called, so the typed characters and cursor are never drawn. With width
     * 600 and passwordLength 6, cell 1 starts at x = 100, its segment runs from 115 to 185 along
     * the bottom edge, and its dot is centered at 150 with radius passwordWidth.
     */
    override fun onDraw(canvas: Canvas) {
        val width = this.width
        val height = this.height
        for (i in 0 until passwordLength) {
            val x = (width * i / passwordLength).toFloat()
            canvas.drawLine(borderGap + x, height.toFloat(), x + width / passwordLength - borderGap, height.toFloat(), borderPaint)
        }
        val dotCenterY = (height / 2).toFloat()
        val halfCellWidth = (width / passwordLength / 2).toFloat()
        dotPaint.textSize = 88f
        for (i in 0 until inputLength) {
            canvas.drawCircle(width * i / passwordLength + halfCellWidth,
                dotCenterY, passwordWidth, dotPaint)
        }
    }

    public override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        inputLength = text.toString().length
        invalidate()
    }
}
