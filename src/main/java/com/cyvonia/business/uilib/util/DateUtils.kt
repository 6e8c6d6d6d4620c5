/*
 * Formats, parses and splits dates with SimpleDateFormat and Calendar in the device's default
 * locale and time zone. getDateField and createDate both use a 1-based month, converting to and
 * from Calendar's 0-based one.
 */
package com.cyvonia.business.uilib.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {

    /**
     * Formats a timestamp using the passed format
     */
    fun formatTimestamp(timestamp: Long, dateFormat: String) =
        SimpleDateFormat(dateFormat, Locale.getDefault()).format(Date(timestamp))

    fun formatNow(dateFormat: String = "yyyy-MM-dd HH:mm:ss") =
        formatTimestamp(System.currentTimeMillis(), dateFormat)

    /**
     * Parses a date value given a format
     */
    fun parseDate(dateString: String, formatStr: String): Date? {
        val format = SimpleDateFormat(formatStr, Locale.getDefault())
        var date: Date? = null
        try {
            // On a ParseException the stack trace is printed and null is returned, so callers must
            // check for null.
            date = format.parse(dateString)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return date
    }

    /**
     * Returns the value of a date field (e.g. get month, day, year, etc)
     */
    fun getDateField(date: Date, field: Int): Int {
        val cal = Calendar.getInstance()
        cal.time = date
        return when (field) {
            // Shifted to 1-based: a March date returns 3 rather than Calendar's 2. Fields not
            // listed return -1.
            Calendar.MONTH -> cal.get(Calendar.MONTH) + 1
            Calendar.DAY_OF_MONTH -> cal.get(Calendar.DAY_OF_MONTH)
            Calendar.DAY_OF_WEEK -> cal.get(Calendar.DAY_OF_WEEK)
            Calendar.YEAR -> cal.get(Calendar.YEAR)
            Calendar.HOUR_OF_DAY -> cal.get(Calendar.HOUR_OF_DAY)
            Calendar.MINUTE -> cal.get(Calendar.MINUTE)
            else -> -1
        }
    }

    /**
     * Year, month and day default to today's values, read at call time. The month is 1-based.
     */
    fun createDate(
        year: Int = getDateField(
            Date(),
            Calendar.YEAR
        ), month: Int = getDateField(Date(), Calendar.MONTH), day: Int = getDateField(
            Date(),
            Calendar.DAY_OF_MONTH
        ), hour: Int, minute: Int
    ): Date {
        val cal = Calendar.getInstance()
        // Month 3 becomes Calendar index 2. Seconds and milliseconds are not set and keep the
        // current time's values.
        cal.set(year, month - 1, day, hour, minute)
        return cal.time
    }
}
