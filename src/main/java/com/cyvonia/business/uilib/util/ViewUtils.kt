package com.cyvonia.business.uilib.util

import android.graphics.Rect
import android.view.View

fun View.setViewHeight(height: Int) {
    // Needs existing layoutParams; reassigning them applies the new height.
    val layoutParams = this.layoutParams
    layoutParams.height = height
    this.layoutParams = layoutParams
    this.requestLayout()
}

fun View.getViewTop(): Int {
    val viewRect = Rect()
    this.getGlobalVisibleRect(viewRect)
    return viewRect.top
}

/**
 * The helpers above as members, the way callers reach them: ViewUtils.setViewHeight(v, h).
 */
object ViewUtils {
    fun setViewHeight(view: View, height: Int) = view.setViewHeight(height)
    fun getViewTop(view: View) = view.getViewTop()
}
