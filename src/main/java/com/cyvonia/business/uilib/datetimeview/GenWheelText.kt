/*
 * Builds the text row that a GenWheelView-based wheel shows for each element, styled by the
 * constructor's line count, text size and color. genBody reuses a recycled row when one is passed
 * in, otherwise inflates the row layout and caches its TextView in a ViewHolder kept as the view's
 * tag, then restyles and refills the text on every call.
 */
package com.cyvonia.business.uilib.datetimeview

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.codbking.widget.genview.GenWheelView
import com.cyvonia.business.uilib.ResourceIds
import com.cyvonia.business.uilib.util.ResourceUtils

/**
 * WheelView中默认样式的TextView
 *
 */
class GenWheelText(
    private val maxLines: Int = 1,
    private val textSize: Int = 24,
    private val textColor: Int = 0xFFDDDDDD.toInt()) :GenWheelView() {

    override fun genBody(context: Context, convertView: View?, element: Any, position: Int): View {
        val view: View
        val viewHolder: ViewHolder

        if (convertView != null) {
            view = convertView
            // A recycled view must carry a ViewHolder tag, which only views inflated below
            // receive; any other view fails this cast.
            viewHolder = convertView.tag as ViewHolder
        } else {
            view = LayoutInflater.from(context).inflate(
                    ResourceIds.Layout.cbk_wheel_default_inner_text, null)
            viewHolder = ViewHolder()
            viewHolder.textView = view.findViewById<TextView>(ResourceIds.Id.text)
            view.tag = viewHolder
        }

        // Styling is reapplied each call because a recycled row may have shown another element;
        // setTextSize with a float uses scaled sp, so the default 24 means 24sp.
        viewHolder.textView?.textSize = textSize.toFloat()
        viewHolder.textView?.maxLines = maxLines
        // Any element type is accepted and shown through its toString().
        viewHolder.textView?.text = element.toString()
        viewHolder.textView?.gravity = Gravity.CENTER
        viewHolder.textView?.setTextColor(textColor)

        // The cast requires the row's TextView to sit in a LinearLayout; the same dimension sets
        // top and bottom margins, while left and right stay 0.
        val params = viewHolder.textView?.layoutParams as LinearLayout.LayoutParams
        params.setMargins(0, ResourceUtils.getDimenPixelSize(ResourceIds.Dimen.margin_3), 0,
                          ResourceUtils.getDimenPixelSize(ResourceIds.Dimen.margin_3))
        viewHolder.textView?.layoutParams = params

        return view
    }

    /**
     * 包含TextView的ViewHolder
     *
     */
    class ViewHolder {
        /**WheelView中的TextView*/
        var textView: TextView? = null
    }
}
