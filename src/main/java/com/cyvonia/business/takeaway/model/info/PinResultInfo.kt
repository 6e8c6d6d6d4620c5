/*
 * Holds one integer that Gson reads from the JSON key "time". The generated
 * PaperParcelPinResultInfo class does all the parcelling.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import paperparcel.PaperParcel

@PaperParcel
data class PinResultInfo(
    @SerializedName(value = "time") val time: Int
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PinResultInfo> = PaperParcelPinResultInfo.CREATOR
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelPinResultInfo.writeToParcel(this, dest, flags)
    }
}
