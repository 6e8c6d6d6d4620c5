/*
 * Shows two hour-and-minute wheel pairs for picking a start time and a stop time of day. Each side
 * keeps a DatePickerHelper for its Date, plus fixed value arrays (hours 0–23, minutes 0–59) whose
 * indices match the wheel positions. Callers set the dates with setDate and then call refresh,
 * which builds the four wheels and moves them to the stored times. After that, any wheel change
 * reports all four current values through onChangeListener, and getSelectTime reads the same
 * values on demand.
 */
package com.cyvonia.business.uilib.datetimeview

import android.content.Context
import com.codbking.widget.view.WheelView
import com.cyvonia.business.uilib.ResourceIds
import java.util.Date

class DoubleDatePicker @JvmOverloads
constructor(context: Context, textSize: Int = 14,
            textColor: Int = -0x222223
            , selectTextColor: Int = -0xffffff): BaseWheelPick(context, textSize, textColor, selectTextColor) {

    override fun getLayout(): Int {
        return ResourceIds.Layout.view_picker_double
    }

    // Uses the start-hour wheel's item height and returns 0 when that view is not found.
    override fun getItemHeight(): Int {
        val wvStartHour = findCachedView(ResourceIds.Id.wvVpdStartHour)
        wvStartHour?.let {
            return (it as WheelView).itemHeight
        }

        return 0
    }

    // Defaults to a no-op; it receives start hour, start minute, stop hour and stop minute.
    var onChangeListener: (startHour: Int, startMinute: Int,stopHour: Int,stopMinute: Int) -> Unit = {startHour: Int, startMinute: Int,stopHour: Int,stopMinute: Int ->}

    private val startHelper = DatePickerHelper()
    private val stopHelper = DatePickerHelper()
    private var startHours = startHelper.getHours()
    private var startMinutes = startHelper.getMinutes()
    private var stopHours = stopHelper.getHours()
    private var stopMinutes = stopHelper.getMinutes()
    private var startDate = Date()
    private var stopDate = Date()

    fun getSelectTime(): IntArray {
        val startHour = startHours[(findCachedView(ResourceIds.Id.wvVpdStartHour) as WheelView).getCurrentItem()]
        val startMinute = startMinutes[(findCachedView(ResourceIds.Id.wvVpdStartMinute) as WheelView).getCurrentItem()]
        val stopHour = stopHours[(findCachedView(ResourceIds.Id.wvVpdStopHour) as WheelView).getCurrentItem()]
        val stopMinute = stopMinutes[(findCachedView(ResourceIds.Id.wvVpdStopMinute) as WheelView).getCurrentItem()]
        return intArrayOf(startHour, startMinute,stopHour,stopMinute)
    }

    // Only stores the dates; the wheels do not move until refresh runs.
    fun setDate(startDate: Date,stopDate: Date) {
        this.startDate = startDate
        this.stopDate = stopDate
    }

    // The helpers take the new dates first so that getValue returns them, and each wheel gets its
    // adapter before setCurrentItem. Because the arrays hold every hour and minute, indexOf always
    // finds the value: a stop date at 18:45 puts the stop wheels at index 18 and 45.
    fun refresh() {
        startHelper.setDate(startDate)
        stopHelper.setDate(stopDate)
        setupWheel(findCachedView(ResourceIds.Id.wvVpdStartHour) as WheelView, startHours, true)
        setupWheel(findCachedView(ResourceIds.Id.wvVpdStartMinute) as WheelView, startMinutes, true)
        setupWheel(findCachedView(ResourceIds.Id.wvVpdStopHour) as WheelView, stopHours, true)
        setupWheel(findCachedView(ResourceIds.Id.wvVpdStopMinute) as WheelView, stopMinutes, true)

        (findCachedView(ResourceIds.Id.wvVpdStartHour) as WheelView).setCurrentItem(startHelper.indexOf(startHelper.getValue(DatePickerHelper.Type.HOUR), startHours))
        (findCachedView(ResourceIds.Id.wvVpdStartMinute) as WheelView).setCurrentItem(startHelper.indexOf(startHelper.getValue(DatePickerHelper.Type.MINUTE), startMinutes))
        (findCachedView(ResourceIds.Id.wvVpdStopHour) as WheelView).setCurrentItem(stopHelper.indexOf(stopHelper.getValue(DatePickerHelper.Type.HOUR), stopHours))
        (findCachedView(ResourceIds.Id.wvVpdStopMinute) as WheelView).setCurrentItem(stopHelper.indexOf(stopHelper.getValue(DatePickerHelper.Type.MINUTE), stopMinutes))
    }

    // Labels are zero-padded with no suffix, so 7 shows as "07". startHelper serves all four
    // wheels because the formatting does not depend on its date.
    override fun buildItems(wheelView: WheelView, items: Array<Int>): Array<String> {
        return startHelper.formatValues(items, "")
    }

    override fun onChanged(wheel: WheelView, oldValue: Int, newValue: Int) {
        val startHour = startHours[(findCachedView(ResourceIds.Id.wvVpdStartHour) as WheelView).getCurrentItem()]
        val startMinute = startMinutes[(findCachedView(ResourceIds.Id.wvVpdStartMinute) as WheelView).getCurrentItem()]
        val stopHour = stopHours[(findCachedView(ResourceIds.Id.wvVpdStopHour) as WheelView).getCurrentItem()]
        val stopMinute = stopMinutes[(findCachedView(ResourceIds.Id.wvVpdStopMinute) as WheelView).getCurrentItem()]
        onChangeListener(startHour, startMinute,stopHour,stopMinute)
    }

    override fun onScrollingStarted(wheel: WheelView) {

    }

    override fun onScrollingFinished(wheel: WheelView) {

    }
}
