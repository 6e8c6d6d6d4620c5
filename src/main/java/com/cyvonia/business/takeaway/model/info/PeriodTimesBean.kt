/*
 * Describes one time period by start and end hour and minute, read by Gson from snake_case keys,
 * and builds display text for it; PaperParcel's generated PaperParcelPeriodTimesBean handles
 * parcelling.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.cyvonia.business.uilib.util.padNumber

import paperparcel.PaperParcel

@PaperParcel
data class PeriodTimesBean(@SerializedName("start_hour") val startTimeHour: Int,
                                      @SerializedName("start_minute") val startTimeMinute: Int,
                                      @SerializedName("end_hour") val stopTimeHour: Int,
                                      @SerializedName("end_minute") val stopTimeMinute: Int) : Parcelable {
    /**
     * Rebuilt on every read as start hour, colon, start minute, tilde, end hour, colon, end
     * minute, each number passed through padNumber, so 9, 5, 18, 30 yields
     * padNumber(9):padNumber(5)~padNumber(18):padNumber(30).
     */
    val businessHour: String
        get() = padNumber(startTimeHour) + ":" +
                padNumber(startTimeMinute) + "~" +
                padNumber(stopTimeHour) + ":" +
                padNumber(stopTimeMinute)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelPeriodTimesBean.writeToParcel(this, dest, flags)
    }

    companion object {
        @JvmField val CREATOR = PaperParcelPeriodTimesBean.CREATOR
    }
}
