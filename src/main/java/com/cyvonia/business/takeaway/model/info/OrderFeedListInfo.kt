/*
 * Carries a nullable list of order feed entries and the server's total count, which arrives as a
 * nullable string and is read as an Int through totalCount.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import paperparcel.PaperParcel

@PaperParcel
data class OrderFeedListInfo(@SerializedName("data") val data: List<OrderFeedBean>?,
                             @SerializedName("total_count") val count: String?) : Parcelable {
    /**
     * A null count gives 0 and "37" gives 37; a non-numeric string makes toInt throw.
     */
    val totalCount: Int
        get() = if (count != null) count.toInt() else 0

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelOrderFeedListInfo.writeToParcel(this, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR = PaperParcelOrderFeedListInfo.CREATOR
    }
}
