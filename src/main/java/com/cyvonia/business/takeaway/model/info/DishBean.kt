/*
 * Represents one dish line in an order: its name, unit price, packaging price per item, quantity,
 * optional spec and optional property list. dishPrice and dishBoxPrice multiply the unit prices by
 * the quantity on each read. Parceling is handed to the generated PaperParcelDishBean.
 */
package com.cyvonia.business.takeaway.model.info

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import paperparcel.PaperParcel

/**
 * 外卖订单的菜品
 */
@PaperParcel
@SuppressLint("ParcelCreator")
data class DishBean(
        /**
         * 菜品名
         */
        @SerializedName("name")val name: String,
        /**
         * 菜品单价
         */
        @SerializedName("unit_price")val unitPrice: Double,
        /**
         * 包装价格
         */
        @SerializedName("box_price")val boxPrice: Double,
        /**
         * 数量
         */
        @SerializedName("number")val number: Int,
        /**
         * 规格
         */
        @SerializedName("spec")val spec: String?,
        /**
         * 属性列表
         */
        @SerializedName("properties")val propertyList: List<DishPropertyInfo>?) : Parcelable {

    /**
     * For example, unitPrice 12.5 and number 3 give 37.5, and a number of 0 gives 0.0.
     */
    val dishPrice: Double
        get() = unitPrice * number


    /**
     * Packaging is charged per item, so boxPrice 1.0 with number 3 gives 3.0.
     */
    val dishBoxPrice: Double
        get() = boxPrice * number

    companion object {
        @JvmField
        val CREATOR = PaperParcelDishBean.CREATOR
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = PaperParcelDishBean.writeToParcel(this, dest, flags)
}
