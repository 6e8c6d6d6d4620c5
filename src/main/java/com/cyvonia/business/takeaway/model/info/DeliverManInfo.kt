/*
 * Holds the courier's name, phone and distances to the shop and to the customer, which arrive as
 * strings. distance2B and distance2C turn those distances into display text. Parceling is handed
 * to the generated PaperParcelDeliverManInfo.
 */
package com.cyvonia.business.takeaway.model.info

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.cyvonia.business.uilib.util.formatWithPattern
import paperparcel.PaperParcel

/**
 * 骑手信息
 */
@PaperParcel
@SuppressLint("ParcelCreator")
data class DeliverManInfo(

    /**
     * 配送商家的距离
     */
    @SerializedName("distance_to_business")
    val distance2Business: String,

    /**
     * 配送顾客的距离
     */
    @SerializedName("distance_to_customer")
    val distance2Customer: String,

    /**
     * 骑手名称
     */
    @SerializedName("dm_name")
    val deliverManName: String,

    /**
     * 骑手电话
     */
    @SerializedName("dm_phone")
    val deliverManPhone: String
) : Parcelable {
    val distance2B: String
        get() = findDistance(distance2Business)

    val distance2C: String
        get() = findDistance(distance2Customer)

    // 超过 1000 时以 km 显示，否则以 m 显示
    private fun findDistance(string: String): String {
        // The distance must be a whole-number string, because parseInt throws
        // NumberFormatException otherwise. Exactly 1000 still shows in metres.
        if (Integer.parseInt(string) > 1000) {
            // For example, "2500" becomes 2.5, is formatted by formatWithPattern, and gets "km"
            // added.
            return string.toDouble().div(1000).formatWithPattern() + "km"
        } else {
            // For example, "800" gives "800m", with the raw string left as it is.
            return "${string}m"
        }
    }

    companion object {
        @JvmField
        val CREATOR = PaperParcelDeliverManInfo.CREATOR
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = PaperParcelDeliverManInfo.writeToParcel(this, dest, flags)
}
