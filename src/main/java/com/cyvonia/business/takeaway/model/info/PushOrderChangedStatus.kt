/*
 * Holds two strings that Gson reads from the object nested under "changed_status" in
 * PushOrderDataInfo. Parcel reading and writing go through the generated
 * PaperParcelPushOrderChangedStatus.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import paperparcel.PaperParcel

@PaperParcel
data class PushOrderChangedStatus(
    @SerializedName(value = "new_tab_status") val pullTabStatus: String,
    @SerializedName(value = "order_number") val deliveredOrderNumber: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PushOrderChangedStatus> = PaperParcelPushOrderChangedStatus.CREATOR
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelPushOrderChangedStatus.writeToParcel(this, dest, flags)
    }
}
