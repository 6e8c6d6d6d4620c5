/*
 * Holds a Date's hour-of-day and minute and provides the value arrays, labels and index lookup
 * that a time wheel needs. setDate replaces the date and re-reads both fields, so getValue
 * reflects the latest date; the constructor does the same for the current time.
 */
package com.cyvonia.business.uilib.datetimeview

import com.cyvonia.business.uilib.util.DateUtils
import java.util.Calendar
import java.util.Date

/**
 * DatePickerHelper
 */
class DatePickerHelper {
    private var date = Date()
    private var hourOfDay: Int = 0
    private var minute: Int = 0

    enum class Type {
        HOUR,
        MINUTE
    }

    init {
        updateFromDate()
    }

    private fun updateFromDate() {
        hourOfDay = DateUtils.getDateField(date, Calendar.HOUR_OF_DAY)
        minute = DateUtils.getDateField(date, Calendar.MINUTE)
    }

    fun setDate(date: Date) {
        this.date = date
        updateFromDate()
    }

    fun getValue(type: Type): Int {
        return when (type) {
            Type.HOUR -> hourOfDay
            Type.MINUTE -> minute
        }
    }

    /**
     * Values below 10 get a leading zero before the suffix is added; for [5, 12] with suffix "h"
     * this gives ["05h", "12h"].
     */
    fun formatValues(arr: Array<Int>, suffix: String): Array<String> {
        val result = ArrayList<String>()
        val padded = ArrayList<String>(arr.size);

        arr.mapTo(padded) {
            if (it < 10) "0" + it else it.toString()
        }

        padded.mapTo(result) {
            it + suffix
        }
        return result.toTypedArray()
    }

    fun getHours(): Array<Int> {
        return createRange(24, true)
    }

    fun getMinutes(): Array<Int> {
        return createRange(60, true)
    }

    /**
     * With base0 the range is 0 until `until`; otherwise it is 1 through `until` inclusive.
     * createRange(24, true) gives 0..23, and createRange(12, false) gives 1..12.
     */
    fun createRange(until: Int, base0: Boolean): Array<Int> {
        val array = ArrayList<Int>()

        array.addAll((if (base0) 0 else 1) until (if (base0) until else until + 1))
        return array.toTypedArray()
    }

    /**
     * A linear scan returns the first matching position, or -1 for a null array or no match.
     */
    fun indexOf(value: Int, array: Array<Int>?): Int {
        if (array == null) {
            return -1
        }

        array.indices.forEach {
            if (value == array[it]) {
                return it
            }
        }

        return -1
    }
}
