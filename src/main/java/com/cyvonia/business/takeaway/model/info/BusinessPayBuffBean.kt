/*
 * Holds one pay discount ("buff") record whose fields Gson fills from the JSON keys named in each
 * SerializedName. It is passed between Android components as a Parcelable. Both writing to a
 * Parcel and the CREATOR come from the PaperParcel-generated PaperParcelBusinessPayBuffBean, so a
 * record is written and read back by the same generated class.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import paperparcel.PaperParcel

@PaperParcel
data class BusinessPayBuffBean(

    @SerializedName("amount")
    var amount: Double,

    @SerializedName("buff_limit")
    val buffLimit: String,

    @SerializedName("buff_time_period")
    var businessPayBuffTime: BusinessPayBuffTimeBean,

    @SerializedName("buff_type")
    val buffType: String,

    @SerializedName("business_group_uid")
    val businessGroupUid: String,

    @SerializedName("business_uid")
    val businessUid: String,

    @SerializedName("deduct_amount")
    var deductAmount: Double,

    @SerializedName("promotion_text")
    val promotionText: String,

    @SerializedName("uid")
    val uid: String,

    @SerializedName("unavailable_reason")
    val unavailableReason: String,

    @SerializedName("valid_time_cn")
    val validTimeCn: String

) : Parcelable {
    /**
     * Default record: blank strings, zero amounts, buff type "takeaway_once", and a time window
     * that selects all seven weekdays and legal holidays, from start 0:0 to end 23:59.
     */
    constructor() : this(
        0.0,
        "",
        BusinessPayBuffTimeBean(23, 59, true, true, true, true, true, true, true, true, 0, 0),
        "takeaway_once",
        "",
        "",
        0.0,
        "",
        "",
        "",
        ""
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Reading back happens through CREATOR, so the writer and the creator must both come from
        // PaperParcelBusinessPayBuffBean or the parcel layout will not match.
        PaperParcelBusinessPayBuffBean.writeToParcel(this, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BusinessPayBuffBean> = PaperParcelBusinessPayBuffBean.CREATOR
    }
}
