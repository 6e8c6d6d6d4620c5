/*
 * Holds a content string and a repeat value, both taken from JSON as strings by Gson. They are
 * parcelled through the generated PaperParcelPushVoice.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import paperparcel.PaperParcel

@PaperParcel
data class PushVoice(
    @SerializedName(value = "content") val content: String,
    @SerializedName(value = "repeat") val repeat: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PushVoice> = PaperParcelPushVoice.CREATOR
    }

    /**
     * Returns 0 because no field holds a file descriptor that would need special Parcel handling.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelPushVoice.writeToParcel(this, dest, flags)
    }
}
