/*
 * Binds each dish property row as an editable name plus a flow of value chips that ends in an add
 * button. Chips write straight into the item's values list, which relies on each chip's child
 * index equalling its list index. Name edits go through a PropertyNameWatcher that is attached
 * only while the name field has focus, and it passes mOnEditItem the old item and a renamed copy.
 */
package com.cyvonia.business.takeaway.container.dishmanage.editproperty

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.model.info.DishPropertyInfo
import com.cyvonia.business.takeaway.tool.ToastHelper
import com.cyvonia.business.takeaway.tool.onClickThrottled
import com.cyvonia.business.uilib.recyclerview.MyBaseQuickAdapter
import com.cyvonia.business.uilib.recyclerview.MyBaseViewHolder
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.widget.flowlayout.FlowLayout
import io.reactivex.disposables.CompositeDisposable

/**
 * Edited values are not reported through mOnEditItem; they change the item's list in place.
 */
class EditPropertyAdapter(data: MutableList<DishPropertyInfo>,
                          private val mCompositeDisposable: CompositeDisposable,
                          val mOnEditItem: (DishPropertyInfo, DishPropertyInfo) -> Unit
) :
        MyBaseQuickAdapter<DishPropertyInfo, MyBaseViewHolder>(R.layout.item_dish_edit_property, data) {

    val tag = "EditPropertyAdapter"

    /**
     * Right and bottom gaps between chips, resolved once per adapter.
     */
    private val marginRight = ResourceUtils.getDimenPixelSize(R.dimen.size_8)
    private val marginBottom = ResourceUtils.getDimenPixelSize(R.dimen.size_10)

    override fun convert(holder: MyBaseViewHolder?, item: DishPropertyInfo?) {
        if (holder == null || item == null) return

        val etName = holder.getView<EditText>(R.id.etIgepName)
        val flowValues = holder.getView<FlowLayout>(R.id.flowIgepValueList)
        // Recycled holders keep their old chips, so the flow is rebuilt from item.values on each
        // bind.
        flowValues.removeAllViews()
        // The add button goes in first and each chip is inserted before the last child, so values
        // [S, M] give the children S, M, add.
        addAddValueView(flowValues, item.values)
        item.values.forEach { addPropertyValueView(flowValues, item.values, it) }

        holder.setText(R.id.etIgepName, item.name)
                .addOnClickListener(R.id.tvIgepDel)

        // The focus listener replaces the one from the previous bind, and the watcher is attached
        // only on focus, so the setText above reports no edit while the field is unfocused.
        val nameWatcher = PropertyNameWatcher(this, holder)
        etName.onFocusChangeListener = FocusWatchListener(etName, nameWatcher)

    }

    private fun addAddValueView(flowLayout: FlowLayout, values: ArrayList<String>) {
        val addButton = View.inflate(flowLayout.context, R.layout.item_dish_property_value_add, null)
        addButton.onClickThrottled(mCompositeDisposable) {
            values.add("")
            addPropertyValueView(flowLayout, values, "")
        }

        addButton.applyMargins()
        flowLayout.addView(addButton)
    }

    private fun addPropertyValueView(flowLayout: FlowLayout, values: ArrayList<String>, text: String) {
        val valueView = View.inflate(flowLayout.context, R.layout.item_dish_property_value, null)
        val etValue = valueView.findViewById(R.id.etIgpvInput) as EditText
        val ivDel = valueView.findViewById(R.id.ivIgpvRemove) as ImageView
        etValue.setText(text)
        etValue.addTextChangedListener(ValueTextWatcher(flowLayout, valueView, values))
        ivDel.onClickThrottled(mCompositeDisposable) {
            // At least two values must remain; otherwise only a toast is shown.
            if (values.size > 2) {
                // The index is read before removeView, because afterwards indexOfChild would no
                // longer find the view.
                val index = flowLayout.indexOfChild(valueView)
                flowLayout.removeView(valueView)
                values.removeAt(index)
            } else ToastHelper.showToast("属性明细最少两个！")
        }

        valueView.applyMargins()
        flowLayout.addView(valueView, flowLayout.childCount - 1)
    }

    private fun View.applyMargins() {
        layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            setMargins(0, 0, marginRight, marginBottom)
        }
    }

}
