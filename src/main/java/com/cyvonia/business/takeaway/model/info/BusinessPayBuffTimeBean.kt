/*
 * Describes the weekly time window of a pay discount: which weekdays and legal holidays it covers,
 * and a start and end hour and minute. Gson maps it from JSON, and PaperParcel-generated code
 * makes it Parcelable. validTimeCn turns the window into a Chinese display string. It first merges
 * consecutive selected weekdays into runs, then appends the start and end time formatted with
 * padNumber.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.cyvonia.business.uilib.util.padNumber
import paperparcel.PaperParcel

@PaperParcel
data class BusinessPayBuffTimeBean(

    @SerializedName("end_hour")
    val endHour: Int,

    @SerializedName("end_minute")
    val endMinute: Int,

    @SerializedName("has_friday")
    val hasFriday: Boolean,

    @SerializedName("has_legal_holidays")
    val hasLegalHolidays: Boolean,

    @SerializedName("has_monday")
    val hasMonday: Boolean,

    @SerializedName("has_saturday")
    val hasSaturday: Boolean,

    @SerializedName("has_sunday")
    val hasSunday: Boolean,

    @SerializedName("has_thursday")
    val hasThursday: Boolean,

    @SerializedName("has_tuesday")
    val hasTuesday: Boolean,

    @SerializedName("has_wednesday")
    val hasWednesday: Boolean,

    @SerializedName("start_hour")
    val startHour: Int,

    @SerializedName("start_minute")
    val startMinute: Int

) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BusinessPayBuffTimeBean> = PaperParcelBusinessPayBuffTimeBean.CREATOR
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelBusinessPayBuffTimeBean.writeToParcel(this, dest, flags)
    }

    val validTimeCn: String
        get() {
            // The list keeps Monday to Sunday order. A selected day becomes its number 1 to 7, and
            // an unselected day becomes 0, which marks a gap between runs.
            val days = listOf(
                if (hasMonday) 1 else 0,
                if (hasTuesday) 2 else 0,
                if (hasWednesday) 3 else 0,
                if (hasThursday) 4 else 0,
                if (hasFriday) 5 else 0,
                if (hasSaturday) 6 else 0,
                if (hasSunday) 7 else 0
            )
            // When all seven days are selected, the text is "每天" (every day) and no runs are
            // built.
            val weekDays = if (days.all { it != 0 }) {
                "每天"
            } else {
                val weekMap = mapOf(
                    1 to "周一",
                    2 to "周二",
                    3 to "周三",
                    4 to "周四",
                    5 to "周五",
                    6 to "周六",
                    7 to "周日"
                )
                // Unselected days are 0, so splitting on "0" yields runs of consecutive selected days
                days.joinToString("").split("0").fold("") { week, weekStr ->
                    if (weekStr.isNotBlank()) {
                        // Puts the "、" separator between runs, but not before the first run.
                        val s = if (week.isNotBlank()) "$week、" else week

                        // Day numbers are single digits, so a run's first and last characters are
                        // its first and last days. For example, Mon, Tue, Wed, Fri and Sat give
                        // "1230560", which splits into "123", "56" and "".
                        val start = weekMap[weekStr.first().toString().toInt()]
                        val end = weekMap[weekStr.last().toString().toInt()]
                        // The run length decides the form. One day stands alone, two days are
                        // joined with "、", and three or more become a range with "~". The example
                        // gives "周一~周三、周五、周六".
                        s + when (weekStr.length - 1) {
                            0 -> start
                            1 -> "$start、$end"
                            else -> "$start~$end"
                        }
                    } else week
                }
            }
            // The day text is followed by a space and the start~end time.
            return "$weekDays ${startHour.padNumber()}:${startMinute.padNumber()}~${endHour.padNumber()}:${endMinute.padNumber()}"
        }
}
