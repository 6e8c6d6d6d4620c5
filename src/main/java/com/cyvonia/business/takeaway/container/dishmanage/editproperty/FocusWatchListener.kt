package com.cyvonia.business.takeaway.container.dishmanage.editproperty

import android.view.View
import android.widget.EditText

// Attaches the name watcher only while the field has focus.
class FocusWatchListener(private val editText: EditText, private val watcher: PropertyNameWatcher)
    : View.OnFocusChangeListener {


    /**
     * Removing the watcher on focus loss keeps at most one copy attached, since each focus gain
     * adds it again.
     */
    override fun onFocusChange(view: View?, haveFocus: Boolean) {
        if (haveFocus)
            editText.addTextChangedListener(watcher)
        else
            editText.removeTextChangedListener(watcher)
    }
}
