/*
 * Holds the active uid and the list of business groups, both nullable and read from JSON through
 * Gson's field names. The active group is found by matching each group's uid against activeUid.
 * Parcel reads and writes both go through the PaperParcel-generated helper class.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import paperparcel.PaperParcel

/***
 * 当前可以操作的全部门店
 */
@PaperParcel
data class BusinessGroupListInfo(
        @SerializedName("active_uid") val activeUid: String?,
        @SerializedName("bg_list") val businessGroups: List<BusinessGroupInfo>?) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BusinessGroupListInfo> = PaperParcelBusinessGroupListInfo.CREATOR
    }

    override fun describeContents(): Int = 0

    /**
     * Writing uses the same generated class as CREATOR, so the order in which fields are written
     * matches the order in which they are read back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelBusinessGroupListInfo.writeToParcel(this, dest, flags)
    }

    /**
     * JvmName gives these functions different JVM names, so they don't clash with the getters
     * Kotlin already generates for the properties.
     */
    @JvmName("readActiveUid")
    fun getActiveUid() = activeUid

    @JvmName("readBusinessGroups")
    fun getBusinessGroups() = businessGroups

    fun getActiveBusinessGroupInfo(): BusinessGroupInfo? {
        // Gives null when the list is null, empty or has no matching uid; if several groups share
        // a uid, the first one wins.
        return businessGroups?.firstOrNull { it.uid == activeUid }
    }

    fun getActiveBusinessGroupName():String?{
        return getActiveBusinessGroupInfo()?.name
    }

}
