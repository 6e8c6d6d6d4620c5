package com.cyvonia.business.takeaway.container.dishmanage.editproperty

import android.text.Editable
import com.cyvonia.business.takeaway.model.info.DishPropertyInfo
import com.cyvonia.business.takeaway.tool.ToastHelper
import com.cyvonia.business.uilib.recyclerview.MyBaseViewHolder
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.widget.SimpleTextWatcher

class PropertyNameWatcher(private val adapter: EditPropertyAdapter,
                          private val holder: MyBaseViewHolder)
    : SimpleTextWatcher() {

    override fun afterTextChanged(s: Editable?) {
        // An empty name only warns; the edit is still passed on.
        if (s.toString().isEmpty()) ToastHelper.showToast("请输入属性名称！")
        // The row's position is read when the name changes, since rows above it may have been
        // added or removed since it was bound.
        val position = holder.adapterPosition
        val item: DishPropertyInfo = adapter.data[position]
        // The callback gets the old item and a copy with the new name, and handles the replacement
        // itself.
        adapter.mOnEditItem(item, item.copy(name = s.toString()))
        LogUtils.instance.debug(adapter.tag, "etName addTextChangedListener", s, position)
    }
}
