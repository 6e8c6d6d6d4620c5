/*
 * Holds a business group's configuration as Gson reads it. This covers the delivery settings, dish
 * categories, the autonomy and takeaway switches, status, timestamps and the trade usage lists for
 * prepay, points exchange and points add. PaperParcelBusinessGroupConfigInfo carries it through
 * Parcels. Three helpers report whether each usage list includes "takeaway".
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import paperparcel.PaperParcel

@PaperParcel
data class BusinessGroupConfigInfo(
        @SerializedName(value = "created_at") val createdAt: String,
        @SerializedName(value = "delivery_configs") val deliveryConfigs: DeliveryConfigBean,
        @SerializedName(value = "dish_categories") val dishCategories: List<String>,
        @SerializedName(value = "enable_autonomy") val enableAutonomy: Boolean,
        @SerializedName(value = "enable_takeaway") val enableTakeaway: Boolean,
        @SerializedName(value = "points_add_trade_usages") val pointsAddTradeUsages: List<String>,
        @SerializedName(value = "points_exchange_trade_usages") val pointsExchangeTradeUsages: List<String>,
        @SerializedName(value = "prepay_trade_usages") val prepayTradeUsages: List<String>,
        @SerializedName(value = "status") val status: String,
        @SerializedName(value = "uid") val uid: String?,
        @SerializedName(value = "updated_at") val updatedAt: String
): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelBusinessGroupConfigInfo.writeToParcel(this, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BusinessGroupConfigInfo> = PaperParcelBusinessGroupConfigInfo.CREATOR
    }

    /**
     * Renamed on the JVM so this explicit getter does not collide with the property's own
     * getEnableTakeaway accessor.
     */
    @JvmName("readEnableTakeaway")
    fun getEnableTakeaway() = enableTakeaway

    // Whether the "takeaway" trade usage is enabled for prepaid balance, points deduction and points reward
    fun isPrepayDeduct() = prepayTradeUsages.contains("takeaway")
    /**
     * Matching is exact and case-sensitive, so a list of ["Takeaway"] or an empty list gives
     * false.
     */
    fun isPointDeduct() = pointsExchangeTradeUsages.contains("takeaway")
    fun isPointReward() = pointsAddTradeUsages.contains("takeaway")
}
