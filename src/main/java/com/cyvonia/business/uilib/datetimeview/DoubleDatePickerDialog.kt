/*
 * Bottom-anchored, full-width dialog that hosts one DoubleDatePicker for a start and an end date
 * and reports the chosen pair through two callbacks. onCreate sets the layout, then initViews
 * seeds the picker from the constructor dates, wires its change listener, adds it to the content
 * frame and binds the cancel and confirm buttons; initWindow sizes the window last.
 * onChangeCallback receives every picker change, onSureCallback fires only on confirm, and cancel
 * just dismisses.
 */
package com.cyvonia.business.uilib.datetimeview

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.KeyboardShortcutGroup
import android.view.Menu
import android.widget.FrameLayout
import com.cyvonia.business.uilib.ResourceIds
import com.cyvonia.business.uilib.util.ScreenUtils
import com.cyvonia.business.uilib.widget.CustomFontTextView
import java.util.Date

/**
 * 包含两个datePicker的dialog，可同时回调，例如开始结束日期。
 */
class DoubleDatePickerDialog(context: Context,
                             /**初始开始日期*/
                             private val startDate: Date,
                             /**初始结束日期*/
                             private val stopDate: Date) : Dialog(context, ResourceIds.Style.DateTimeDialog) {
    /**日期选择器*/
    private val datePicker: DoubleDatePicker = DoubleDatePicker(context)

    /**
     * 点击"确定"按钮的回调，参数依次为datePicker.getSelectTime()返回的四个值。
     */
    private var onSureCallback: (startYear: Int, startMonth: Int, stopYear: Int, stopMonth: Int) -> Unit =
            { _: Int, _: Int, _: Int, _: Int ->
            }

    /**
     * Only one confirm callback is kept, so a later call replaces an earlier one.
     */
    fun setOnSureCallback(callback: (startYear: Int, startMonth: Int, stopYear: Int, stopMonth: Int) -> Unit) {
        onSureCallback = callback
    }

    /**
     * datePicker滚动时的监听接口
     *
     * @see [onSureCallback]
     */
    var onChangeCallback: (startYear: Int, startMonth: Int, stopYear: Int, stopMonth: Int) -> Unit =
            { _: Int, _: Int, _: Int, _: Int ->
            }

    //<editor-fold desc="覆写 @callback">
    override fun onProvideKeyboardShortcuts(data: MutableList<KeyboardShortcutGroup>, menu: Menu?, deviceId: Int) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before initViews, because its findViewById lookups of the content
        // frame and both buttons need the inflated views.
        setContentView(ResourceIds.Layout.view_dialog_double)
        initViews()
        initWindow()
    }
    //</editor-fold>

    private fun initViews() {
        initDatePicker()

        findViewById<FrameLayout>(ResourceIds.Id.rcbVddContent)
            .addView(datePicker)
        findViewById<CustomFontTextView>(ResourceIds.Id.rcbVddCancel)
            .setOnClickListener { dismiss() }
        findViewById<CustomFontTextView>(ResourceIds.Id.rcbVddSure)
            .setOnClickListener {
                dismiss()
                // The array must hold at least four values; indexes 0 to 3 go to the callback in
                // its parameter order: start year, start month, stop year, stop month.
                val selected = datePicker.getSelectTime()
                onSureCallback(
                    selected[0], selected[1],
                    selected[2], selected[3])
            }
    }

    /**初始化日期选择器datePicker*/
    private fun initDatePicker() {
        datePicker.setDate(startDate, stopDate)
        // The lambda reads the onChangeCallback property at call time, so a callback assigned
        // after onCreate is still the one that gets picker changes.
        datePicker.onChangeListener =  { startYear: Int, startMonth: Int, stopYear: Int, stopMonth: Int ->
            onChangeCallback(startYear, startMonth, stopYear, stopMonth)
        }
        datePicker.refresh()
    }

    /**初始化dialog的位置和大小*/
    private fun initWindow() {
        // The !! makes a missing window throw instead of being skipped, unlike the null check in
        // ChangeImageDialog.
        val window = window!!
        val lp = window.attributes
        lp.gravity = Gravity.BOTTOM//底部弹出
        lp.width = ScreenUtils.getScreenWidth()//设置dialog的宽等于屏幕宽度
        // Assigning the attributes back is what applies the changed gravity and width to the
        // window.
        window.attributes = lp
    }
}
