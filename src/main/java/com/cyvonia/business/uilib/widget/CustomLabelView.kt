package com.cyvonia.business.uilib.widget

import android.widget.RelativeLayout

/**
 * The delete callback is only stored here, and each call to the setter replaces the previous one.
 */
class CustomLabelView protected constructor(): RelativeLayout(null){
    private var onDelClickListener: (()->Unit)? = null

    fun setOnDelClickListener(listener: ()->Unit){
        onDelClickListener = listener
    }
}
