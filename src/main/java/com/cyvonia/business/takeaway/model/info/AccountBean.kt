/*
 * Holds an account's birthday, names, phone and uid as Gson reads them through the SerializedName
 * keys, and lets the object travel in an Android Parcel by handing both writing and the CREATOR to
 * PaperParcelAccountBean.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import paperparcel.PaperParcel

@PaperParcel
data class AccountBean(
        @SerializedName(value = "birthday") val birthday: String,
        @SerializedName(value = "first_name") val firstName: String,
        @SerializedName(value = "last_name") val lastName: String,
        @SerializedName(value = "phone") val phone: String,
        @SerializedName(value = "uid") val uid: String) : Parcelable {

    /**
     * Returns 0 because no field is a file descriptor, so the CONTENTS_FILE_DESCRIPTOR flag is
     * never set.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelAccountBean.writeToParcel(this, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccountBean> = PaperParcelAccountBean.CREATOR
    }
}
