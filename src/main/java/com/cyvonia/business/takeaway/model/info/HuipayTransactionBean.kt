/*
 * Holds one payment transaction record that Gson fills from JSON, with each property bound to its
 * snake_case key by @SerializedName, and makes it Parcelable so it can be passed between Android
 * components. Both writeToParcel and CREATOR hand off to the PaperParcel-generated
 * PaperParcelHuipayTransactionBean, so the parcel layout follows the constructor properties;
 * payBuffType is the only property declared nullable.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

import com.google.gson.annotations.SerializedName
import paperparcel.PaperParcel

@Keep
@PaperParcel
data class HuipayTransactionBean(
    @SerializedName("account")
    var account: AccountBean,
    @SerializedName("bonus_points")
    var bonusPoints: Int,
    @SerializedName("business")
    var business: BusinessInfo,
    @SerializedName("channel")
    var channel: String,
    @SerializedName("created_at")
    var createdAt: String,
    @SerializedName("deduct_pay_buff_amount")
    var deductPayBuffAmount: Double,
    @SerializedName("deduct_points_amount")
    var deductPointsAmount: Double,
    @SerializedName("deduct_prepay_amount")
    var deductPrepayAmount: Double,
    @SerializedName("error_detail")
    var errorDetail: String,
    @SerializedName("exchange_points")
    var exchangePoints: Int,
    @SerializedName("order_number")
    var orderNumber: String,
    @SerializedName("original_amount")
    var originalAmount: String,
    @SerializedName("pay_buff_config")
    var payBuffConfig: String,
    @SerializedName("pay_buff_type")
    var payBuffType: String?,
    @SerializedName("short_order_number")
    var shortOrderNumber: String,
    @SerializedName("transaction_amount")
    var transactionAmount: String,
    @SerializedName("transaction_time")
    var transactionTime: String,
    @SerializedName("updated_at")
    var updatedAt: String,
    @SerializedName("status")
    var status: Int
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = PaperParcelHuipayTransactionBean.CREATOR
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelHuipayTransactionBean.writeToParcel(this, dest, flags)
    }
}
