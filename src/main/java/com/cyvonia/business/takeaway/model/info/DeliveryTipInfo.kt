/*
 * Pairs the extra tip on a delivery order with its delivery price. Both are doubles read from the
 * JSON keys tip and delivery_price, and both parcel through the generated
 * PaperParcelDeliveryTipInfo.
 */
package com.cyvonia.business.takeaway.model.info

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import paperparcel.PaperParcel

/**
 * 配送单小费
 */
@PaperParcel
@SuppressLint("ParcelCreator")
data class DeliveryTipInfo(
        @SerializedName("tip")val tip: Double,
        @SerializedName("delivery_price")val deliveryPrice: Double
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = PaperParcelDeliveryTipInfo.CREATOR
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = PaperParcelDeliveryTipInfo.writeToParcel(this, dest, flags)
}
