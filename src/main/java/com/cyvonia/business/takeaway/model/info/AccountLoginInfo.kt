/*
 * Holds the data returned for a logged-in account: its business groups and businesses, the id,
 * whether the password is still the initial one, the hawk key and the JWT token. Gson fills it
 * from JSON, and PaperParcelAccountLoginInfo writes it to Parcels and rebuilds it from them. Owner
 * status is derived from the group count and is never stored.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import paperparcel.PaperParcel

@PaperParcel
data class AccountLoginInfo(
        @SerializedName("bg_count") val businessGroupCount: Int,
        @SerializedName("business_groups") val businessGroups: List<BusinessGroupInfo>,
        @SerializedName("businesses") val businesses: List<BusinessInfo>,
        @SerializedName("id") val phoneId: String,
        @SerializedName("init_password") val initPassword: Boolean,
        @SerializedName("key") val hawkKey: String,
        @SerializedName("token") val jwtToken: String): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelAccountLoginInfo.writeToParcel(this, dest, flags)
    }

    // An account that belongs to at least one business group is treated as the owner
    fun isBoss(): Boolean {
        return businessGroupCount > 0
    }

    /**
     * The getter is renamed to isBossValue on the JVM so it does not clash with the isBoss()
     * method. A count of 0 gives false, and a count of 1 gives true.
     */
    val isBoss: Boolean
        @JvmName("isBossValue") get() = isBoss()

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccountLoginInfo> = PaperParcelAccountLoginInfo.CREATOR
    }
}
