/*
 * Carries a shop's delivery settings: the minimum order price, delivery range, delivery fee,
 * whether it is bound to Dada with its Dada shop number, and the delivery partner types. Gson
 * fills the fields from the snake_case keys in @SerializedName. The generated
 * PaperParcelDeliveryConfigBean does the Parcel reading and writing.
 */
package com.cyvonia.business.takeaway.model.info

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import paperparcel.PaperParcel

/**
 * 配送配置的基础
 */
@PaperParcel
@SuppressLint("ParcelCreator")
data class DeliveryConfigBean(
        /**
         * 起送费
         */
        @SerializedName("base_price")val basePrice: Double,
        /**
         * 是否绑定达达
         */
        @SerializedName("bind_with_dada")val isBindDada: Boolean,
        /**
         * 配送距离
         */
        @SerializedName("delivery_distance")val deliveryDistance: Double,
        /**
         * 配送费
         */
        @SerializedName("delivery_price")val deliveryPrice: Double,
        /**
         * 达达门店编号
         */
        @SerializedName("dada_shop_num")val dadaShopNum: String,
        /**
         * 配送方类型
         */
        @SerializedName("delivery_partners")val deliveryPartners: List<String>
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = PaperParcelDeliveryConfigBean.CREATOR
    }

    /**
     * Returns 0 because the parcel holds no file descriptors that need special handling.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = PaperParcelDeliveryConfigBean.writeToParcel(this, dest, flags)
}
