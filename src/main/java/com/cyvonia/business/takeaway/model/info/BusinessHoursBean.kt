/*
 * Holds one business-hours record from JSON: a display time string, seven weekday flags, a list of
 * periods and a uid. Parcel reads and writes both go through the PaperParcel-generated class.
 * getWeekString turns the weekday flags into a Chinese label, shortening a full Monday–Friday run.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import paperparcel.PaperParcel

/***
 * 营业时间实体
 */
@PaperParcel
data class BusinessHoursBean(
        @SerializedName("business_time_cn") val businessTimeCn: String,
        @SerializedName("has_monday") val hasMonday: Boolean,
        @SerializedName("has_tuesday") val hasTuesday: Boolean,
        @SerializedName("has_wednesday") val hasWednesday: Boolean,
        @SerializedName("has_thursday") val hasThursday: Boolean,
        @SerializedName("has_friday") val hasFriday: Boolean,
        @SerializedName("has_saturday") val hasSaturday: Boolean,
        @SerializedName("has_sunday") val hasSunday: Boolean,
        @SerializedName("period_times") val periodTimesList: List<PeriodTimesBean>,
        @SerializedName("uid") val uid: String) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BusinessHoursBean> = PaperParcelBusinessHoursBean.CREATOR
    }
    override fun describeContents(): Int = 0

    /**
     * Writing and CREATOR share one generated class, so the field order stays the same both ways.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelBusinessHoursBean.writeToParcel(this, dest, flags)
    }

    /**
     * 营业日期拼接
     */
    fun getWeekString():String{
        // The shortened wording is used only when all five weekdays are set; otherwise each set
        // day is listed on its own in week order.
        var weekString = if (hasMonday && hasTuesday && hasWednesday && hasThursday && hasFriday) {
            if (hasSaturday) {
                // For example, all seven flags set gives "每天 ", while Saturday set without Sunday
                // gives "周一至周六 ".
                if (hasSunday) {
                    "每天 "
                } else {
                    "周一至周六 "
                }
            } else {
                // With Sunday set and Saturday not, the result is "周一至周五 周日 ".
                var tempWeek = "周一至周五 "
                if (hasSunday) {
                    tempWeek += "周日 "
                }
                tempWeek
            }
        } else {
            // Each label ends in a space, so the result keeps a trailing space. With Monday and
            // Wednesday only, the result is "周一 周三 ". With no flags set, it is the empty string.
            var week = ""
            if (hasMonday) {
                week += "周一 "
            }
            if (hasTuesday) {
                week += "周二 "
            }
            if (hasWednesday) {
                week += "周三 "
            }
            if (hasThursday) {
                week += "周四 "
            }
            if (hasFriday) {
                week += "周五 "
            }
            if (hasSaturday) {
                week += "周六 "
            }
            if (hasSunday) {
                week += "周日 "
            }
            week
        }
        return weekString
    }
}
