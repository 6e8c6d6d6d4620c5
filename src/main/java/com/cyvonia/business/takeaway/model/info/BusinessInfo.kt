/*
 * BusinessInfo holds a business's takeaway settings, parsed by Gson using the SerializedName keys
 * and passed between Android components as a Parcelable. Writing to a Parcel and the CREATOR both
 * delegate to PaperParcelBusinessInfo. The computed properties derive takeaway flags from the
 * trade-usage lists and build a promotions line from the pay buffs.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import paperparcel.PaperParcel

@PaperParcel
data class BusinessInfo(
        @SerializedName("announcement")
        val announcement: String,
        @SerializedName("bg_enable_takeaway")
        val bgEnableTakeaway: Boolean,
        @SerializedName("business_hours")
        val businessHours: BusinessHoursBean,
        @SerializedName("created_at")
        val createdAt: String,
        @SerializedName("delivery_configs")
        val deliveryConfigs: DeliveryConfigBean,
        @SerializedName("dish_categories")
        val dishCategories: MutableList<String>,
        @SerializedName("enable_autonomy")
        val enableAutonomy: Boolean,
        @SerializedName("enable_auto_accept")
        val enableAutoAccept: Boolean,
        @SerializedName("enable_takeaway")
        val enableTakeaway: Boolean,
        @SerializedName("is_single_business")
        val isSingleBusiness: Boolean,
        @SerializedName("latitude")
        val latitude: String,
        @SerializedName("longitude")
        val longitude: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("pay_buffs")
        val businessPayBuffs: MutableList<BusinessPayBuffBean>,
        @SerializedName("phone")
        val phone: String,
        @SerializedName("pic")
        val picUrl: String,
        @SerializedName("points_add_trade_usages")
        val pointsAddTradeUsages: MutableList<String>,
        @SerializedName("points_exchange_trade_usages")
        val pointsExchangeTradeUsages: MutableList<String>,
        @SerializedName("prepay_trade_usages")
        val prepayTradeUsages: MutableList<String>,
        @SerializedName("print_times")
        val printTimes: Int,
        @SerializedName("ring_configs")
        val voiceConfigs: VoiceConfigBean,
        @SerializedName("uid")
        val uid: String,
        @SerializedName("updated_at")
        val updatedAt: String
) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) = PaperParcelBusinessInfo.writeToParcel(this, dest, flags)

    // The property already produces a JVM getter named getEnableAutoAccept, so this function is
    // renamed to readEnableAutoAccept for Java to avoid a signature clash, while Kotlin callers
    // still call getEnableAutoAccept().
    @JvmName("readEnableAutoAccept")
    fun getEnableAutoAccept() = enableAutoAccept

    @JvmName("readEnableTakeaway")
    fun getEnableTakeaway() = enableTakeaway

    // This and the next two flags are true only when the list contains the exact, case-sensitive
    // string "takeaway".
    val isPrepayDeduct: Boolean get() {
        return prepayTradeUsages.contains("takeaway")
    }

    val isPointDeduct: Boolean get() {
        return pointsExchangeTradeUsages.contains("takeaway")
    }

    val isPointReward: Boolean get() {
        return pointsAddTradeUsages.contains("takeaway")
    }

    val promotionsText: String get() {
        // The early return is needed because substring(1) on an empty buffer would throw.
        if (businessPayBuffs.isEmpty()) {
            return ""
        }
        val sb = StringBuffer()
        // Each text is prefixed with "、"; for texts A and B the buffer becomes "、A、B", and
        // substring(1) drops the leading separator to give "A、B".
        for (bean in this.businessPayBuffs) {
            sb.append("、" + bean.promotionText)
        }
        return sb.substring(1)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<BusinessInfo> = PaperParcelBusinessInfo.CREATOR
    }

}
