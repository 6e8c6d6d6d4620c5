/*
 * Holds an optional delete-click callback for a RelativeLayout label; each call to the setter
 * replaces the stored callback.
 */
package com.cyvonia.business.uilib.widget

import android.content.Context
import android.widget.RelativeLayout

class CustomLabelView(context: Context): RelativeLayout(context){
    private var onDelClickListener: (()->Unit)? = null

    fun setOnDelClickListener(listener: ()->Unit){
        onDelClickListener = listener
    }
}
