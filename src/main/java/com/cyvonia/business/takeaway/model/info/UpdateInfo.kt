/*
 * Gson parses the update details from JSON: a force flag, an integer release number, a list of
 * info lines, a URL and a version name. PaperParcelUpdateInfo handles parcelling, including the
 * string list.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import paperparcel.PaperParcel

@PaperParcel
data class UpdateInfo(
    @SerializedName(value = "force_update") val forceUpdate: Boolean,
    @SerializedName(value = "release_version") val versionCode: Int,
    @SerializedName(value = "update_info") val updateInfo: List<String>,
    @SerializedName(value = "url") val url: String,
    @SerializedName(value = "version_name") val versionName: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UpdateInfo> = PaperParcelUpdateInfo.CREATOR
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelUpdateInfo.writeToParcel(this, dest, flags)
    }
}
