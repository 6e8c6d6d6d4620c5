/*
 * Holds one business group's name, picture and uid under the JSON keys Gson maps. It can be passed
 * in Parcels by handing writes and the CREATOR to PaperParcelBusinessGroupInfo.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import paperparcel.PaperParcel

@PaperParcel
data class BusinessGroupInfo(
        @SerializedName("name") val name: String,
        @SerializedName("pic") val pic: String,
        @SerializedName("uid") val uid: String
): Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelBusinessGroupInfo.writeToParcel(this, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BusinessGroupInfo> = PaperParcelBusinessGroupInfo.CREATOR
    }
}
