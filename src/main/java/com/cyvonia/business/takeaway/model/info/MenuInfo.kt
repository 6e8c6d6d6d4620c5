/*
 * Menu with its uid, name and dish groups, filled by Gson from JSON and parceled via the
 * PaperParcel-generated PaperParcelMenuInfo; dishGroups is the only nullable property, so readers
 * must handle a menu with no groups.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

import com.google.gson.annotations.SerializedName
import paperparcel.PaperParcel

/**
 * 菜单Bean
 */
@Keep
@PaperParcel
data class MenuInfo(
    @SerializedName("uid")
    var uid: String,
    @SerializedName("name")
    var name: String,
    @SerializedName("dish_groups")
    var dishGroups: List<DishGroupInfo>?
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = PaperParcelMenuInfo.CREATOR
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelMenuInfo.writeToParcel(this, dest, flags)
    }
}
