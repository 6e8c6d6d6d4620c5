/*
 * A label view that holds a title, a checked flag and a callback. setChecked swaps its background
 * between two rounded white shapes, one with blue corners and one with grey corners.
 */
package com.cyvonia.business.uilib.widget

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import com.cyvonia.business.uilib.R

class CommonLabelView(context: Context) : RelativeLayout(context) {
    /**
     * mTitle must be assigned before getTitle runs, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mTitle: String
    // The view is itself the label container that setChecked colours.
    private var mRoot: View = this.apply { id = R.id.rlVclLabelContainer }
    private var checked: Boolean = false
    private var listener: (() -> Unit)? = null
    fun getTitle(): String {
        return mTitle
    }

    fun setChecked(checked: Boolean) {
        this.checked = checked
        if (checked) {
            // The view's own id was set to this value, so findViewById returns the view itself.
            val labelContainer = mRoot.findViewById<View>(R.id.rlVclLabelContainer)
            labelContainer.background = resources.getDrawable(R.drawable.bg_round_blue_corner_solid_white)
        } else {
            val labelContainer = mRoot.findViewById<View>(R.id.rlVclLabelContainer)
            labelContainer.background = resources.getDrawable(R.drawable.bg_round_grey_corner_solid_white)
        }
    }

    fun setListener(listener: (() -> Unit)) {
        this.listener = listener;
    }
}
