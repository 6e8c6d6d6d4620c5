/*
 * Push payload model that Gson builds from JSON. It nests a PushOrderChangedStatus and an optional
 * Notification next to two strings. PaperParcelPushOrderDataInfo writes and restores the whole
 * structure, nested objects included.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import paperparcel.PaperParcel

@PaperParcel
data class PushOrderDataInfo(
    @SerializedName(value = "changed_status") val orderChangedStatusStatus: PushOrderChangedStatus,
    @SerializedName(value = "notification_info") val notification: Notification?,
    @SerializedName(value = "type") val pushType: String,
    @SerializedName(value = "updated_at") val updatedAt: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PushOrderDataInfo> = PaperParcelPushOrderDataInfo.CREATOR
    }

    override fun describeContents(): Int = 0

    /**
     * Delegating keeps the write order the same as the order in which the generated CREATOR reads
     * the fields back. A Parcel is read sequentially, so a mismatch would corrupt every later
     * field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelPushOrderDataInfo.writeToParcel(this, dest, flags)
    }
}
