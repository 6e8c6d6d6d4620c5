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
