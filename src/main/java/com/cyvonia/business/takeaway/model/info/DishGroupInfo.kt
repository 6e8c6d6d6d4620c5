/*
 * A Gson-mapped, Parcelable group of dishes that is written and read through the generated
 * PaperParcelDishGroupInfo helper; dishes may be null, and sequence is the only mutable field.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName
import paperparcel.PaperParcel

@PaperParcel
data class DishGroupInfo(
    @field:SerializedName("dishes")
    val dishes: List<DishInfo>?,
    @field:SerializedName("name")
    val name: String,
    @field:SerializedName("sequence")
    var sequence: Int,
    @field:SerializedName("uid")
    val uid: String
) : Parcelable, MultiItemEntity {
    companion object {
        @JvmField
        val CREATOR = PaperParcelDishGroupInfo.CREATOR
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelDishGroupInfo.writeToParcel(this, dest, flags)
    }

    /**
     * Type 12 differs from the 11 of DishPropertyInfo and the 10 of DishSkuInfo, so a multi-type
     * list can tell these rows apart.
     */
    override fun getItemType(): Int = 12
}
