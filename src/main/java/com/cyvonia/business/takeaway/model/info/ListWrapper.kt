/*
 * Pairs a page of Gson-parsed items with total_count; T is bounded to Parcelable so the data list
 * can be parceled.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

import com.google.gson.annotations.SerializedName
import paperparcel.PaperParcel

@Keep
@PaperParcel
data class ListWrapper<T : Parcelable>(
    @SerializedName("total_count")
    val totalCount: Int,

    @SerializedName("data")
    val data: List<T>
) : Parcelable {

    companion object {
        /**
         * A static field cannot use T, so the generated creator is cast to a Parcelable element
         * type.
         */
        @JvmField
        @Suppress("UNCHECKED_CAST")
        val CREATOR = PaperParcelListWrapper.CREATOR as Parcelable.Creator<ListWrapper<Parcelable>>
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelListWrapper.writeToParcel(this, dest, flags)
    }
}
