/*
 * Holds the "image_url" string from a JSON reply, parsed by Gson and parcelled through the
 * generated PaperParcelUploadImageInfo.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import paperparcel.PaperParcel

@PaperParcel
data class UploadImageInfo(
    @SerializedName("image_url") val imageUrl: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UploadImageInfo> = PaperParcelUploadImageInfo.CREATOR
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelUploadImageInfo.writeToParcel(this, dest, flags)
    }
}
