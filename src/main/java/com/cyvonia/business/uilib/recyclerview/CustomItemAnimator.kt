/*
 * Setting supportsChangeAnimations in init applies to every instance before any RecyclerView
 * receives the animator.
 */
package com.cyvonia.business.uilib.recyclerview

import android.support.v7.widget.DefaultItemAnimator

/**
 * The default add, remove and move animations, but a changed item is rebound in place without
 * the cross-fade, so a row that expands or collapses does not flash.
 */
class CustomItemAnimator : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }
}
