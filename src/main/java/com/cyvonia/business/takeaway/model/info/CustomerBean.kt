/*
 * Holds an order customer's name, phone and address, split into province, city and district, as
 * Gson reads it from JSON. Parcel writing and reading are handed to the generated
 * PaperParcelCustomerBean.
 */
package com.cyvonia.business.takeaway.model.info

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import paperparcel.PaperParcel

@PaperParcel
@SuppressLint("ParcelCreator")
data class CustomerBean(
        @SerializedName("address")
        val address: String,
        @SerializedName("city")
        val city: String,
        @SerializedName("district")
        val district: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("phone")
        val phone: String,
        @SerializedName("province")
        val province: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = PaperParcelCustomerBean.CREATOR
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = PaperParcelCustomerBean.writeToParcel(this, dest, flags)
}
