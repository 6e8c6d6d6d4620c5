/*
 * Holds order statistics decoded by Gson: lists of deal counts, receivable amounts and received
 * amounts, each with a scalar increase, a list of total counts, the summed receivable and received
 * amounts, a total deal count and an insight text. The object moves between Android components as
 * a Parcelable whose field writing and CREATOR both come from PaperParcel's generated
 * PaperParcelOrderStatsInfo, so the two keep the same field order.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import paperparcel.PaperParcel

@PaperParcel
data class OrderStatsInfo(@SerializedName("deal_count") val dealCount: List<Int>,
                          @SerializedName("deal_count_increase") val dealCountIncrease: Int,
                          @SerializedName("insight") val insight: String,
                          @SerializedName("receivable_amount") val receivableAmount: List<Double>,
                          @SerializedName("receivable_amount_increase") val receivableAmountIncrease: Double,
                          @SerializedName("received_amount") val receivedAmount: List<Double>,
                          @SerializedName("received_amount_increase") val receivedAmountIncrease: Double,
                          @SerializedName("sum_received_amount") val sumReceivedAmount: Double,
                          @SerializedName("sum_receivable_amount") val sumReceivableAmount: Double,
                          @SerializedName("total_count") val totalCount: List<Int>,
                          @SerializedName("total_deal_count") val totalDealCount: Int
) : Parcelable {

    /**
     * Zero since no field holds a file descriptor.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelOrderStatsInfo.writeToParcel(this, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR = PaperParcelOrderStatsInfo.CREATOR
    }
}
