/*
 * A Gson-mapped, Parcelable dish property, a name with a list of values, that also serves as list
 * item type 11.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName
import paperparcel.PaperParcel

@PaperParcel
data class DishPropertyInfo(
    @field:SerializedName("name")
    val name: String,
    @field:SerializedName("values")
    val values: ArrayList<String>
) : Parcelable, MultiItemEntity {
    /**
     * The no-arg form holds an empty name and two empty value strings, so values starts with size
     * 2 rather than empty.
     */
    constructor() : this("", arrayListOf("", ""))

    companion object {
        @JvmField
        val CREATOR = PaperParcelDishPropertyInfo.CREATOR
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelDishPropertyInfo.writeToParcel(this, dest, flags)
    }

    override fun getItemType(): Int = 11
}
