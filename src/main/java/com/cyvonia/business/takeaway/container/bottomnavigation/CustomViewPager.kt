/*
 * Supplies a ViewPager whose pages change only through code such as setCurrentItem.
 */
package com.cyvonia.business.takeaway.container.bottomnavigation

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

// Ignores touch input so that the pages cannot be swiped.
internal class CustomViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    /**
     * Returning false from both methods means the pager neither intercepts nor consumes touches,
     * so its child views still receive them.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return false
    }

}
