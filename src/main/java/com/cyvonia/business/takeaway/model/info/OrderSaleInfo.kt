/*
 * Holds one sale's amounts as Doubles: the total, the wechat amount and three deductions keyed
 * huipay, points and prepay, all read by Gson and parcelled through PaperParcel's generated
 * PaperParcelOrderSaleInfo.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import paperparcel.PaperParcel

@PaperParcel
data class OrderSaleInfo(@SerializedName("deduct_huipay_amount") val deductHuipayAmount: Double,
                         @SerializedName("deduct_points_amount") val deductPointsAmount: Double,
                         @SerializedName("deduct_prepay_amount") val deductPrepayAmount: Double,
                         @SerializedName("total_amount") val totalAmount: Double,
                         @SerializedName("wechat_amount") val wechatAmount: Double) : Parcelable {

    /**
     * Zero because every field is a Double, so no file descriptor is written.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelOrderSaleInfo.writeToParcel(this, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR = PaperParcelOrderSaleInfo.CREATOR
    }
}
