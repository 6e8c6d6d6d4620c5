/*
 * A Gson-mapped, Parcelable SKU of a dish with box and unit prices, optional stock, status and
 * uid, that also serves as list item type 10. The no-arg constructor fills the numeric fields with
 * the -1 constants from the companion object.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName
import paperparcel.PaperParcel

@PaperParcel
data class DishSkuInfo(
    @SerializedName("box_price") val boxPrice: Double,
    @SerializedName("real_stock") val realStock: Int?,
    @SerializedName("spec") val spec: String,
    @SerializedName("scenarios") val scenarios: String,
    @SerializedName("status") val status: String?,
    @SerializedName("uid") val uid: String? = null,
    @SerializedName("unit_price") val unitPrice: Double
) : Parcelable, MultiItemEntity {
    /**
     * In this form, spec is empty, scenarios is "takeaway", and status and uid are null.
     */
    constructor() : this(
        EMPTY_BOX_PRICE,
        EMPTY_STOCK,
        "",
        "takeaway",
        null,
        null,
        EMPTY_UNIT_PRICE
    )

    companion object {
        // The no-arg constructor puts these -1 values into boxPrice, realStock and unitPrice.
        const val EMPTY_BOX_PRICE = -1.00
        const val EMPTY_STOCK = -1
        const val EMPTY_UNIT_PRICE = -1.00

        @JvmField
        val CREATOR = PaperParcelDishSkuInfo.CREATOR
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelDishSkuInfo.writeToParcel(this, dest, flags)
    }

    override fun getItemType(): Int = 10
}
