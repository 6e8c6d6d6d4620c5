/*
 * Picks a pixel text size so the text fills the TextView's width inside its padding. It measures
 * with a copied paint, shrinking one pixel at a time while too wide or growing while narrower and
 * not past maxSize, then applies the result.
 */
package com.cyvonia.business.uilib.util

import android.text.TextPaint
import android.util.TypedValue
import android.widget.TextView

object TextAutoFit {
    @JvmStatic
    fun fitTextSize(tv: TextView, text: CharSequence, maxSize: Int, width: Int) {
        val availableWidth = width - tv.paddingStart - tv.paddingEnd
        if (availableWidth <= 0) return
        val paintCopy = TextPaint(tv.paint) // 复制一份，计算过程中会改变尺寸
        val textWidth = paintCopy.measureText(text, 0, text.length)
        var size = paintCopy.textSize
        if (textWidth > availableWidth) { // 若宽度超出，则缩小尺寸
            while (paintCopy.measureText(text, 0, text.length) > availableWidth) {
                size--
                paintCopy.textSize = size
            }
        } else {
            // Growing past maxSize gains nothing, and empty text never fills the width.
            while (size <= maxSize && paintCopy.measureText(text, 0, text.length) < availableWidth) {
                size++
                paintCopy.textSize = size
            }
            // After growing, size is one step past the last size tested as narrower, so one is
            // taken off and the result is capped at maxSize.
            size = Math.min(maxSize.toFloat(), size - 1)
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }
}
