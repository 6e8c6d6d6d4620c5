/*
 * Copies a value chip's text into the shared values list at the chip's current child index, which
 * matches its list position because the add button stays last.
 */
package com.cyvonia.business.takeaway.container.dishmanage.editproperty

import android.text.Editable
import android.view.View
import com.cyvonia.business.uilib.widget.SimpleTextWatcher
import com.cyvonia.business.uilib.widget.flowlayout.FlowLayout

class ValueTextWatcher(private val layout: FlowLayout, private val view: View, private val list: ArrayList<String>)
    : SimpleTextWatcher() {

    override fun afterTextChanged(s: Editable?) {
        val index = layout.indexOfChild(view)
        list[index] = s.toString()
    }
}
