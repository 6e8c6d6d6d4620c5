/*
 * Wraps the single "message" string of a JSON reply. Gson parses it, and the generated
 * PaperParcelResponseInfo makes it Parcelable.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import paperparcel.PaperParcel

@PaperParcel
data class ResponseInfo(
    @SerializedName("message") val message: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResponseInfo> = PaperParcelResponseInfo.CREATOR
    }

    override fun describeContents(): Int = 0

    /**
     * Writes through the generated helper so that the layout matches what CREATOR reads back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelResponseInfo.writeToParcel(this, dest, flags)
    }
}
