/*
 * Holds one takeaway order as received from the server: Gson fills the constructor properties from
 * snake_case keys, and Android moves the object between components as a Parcelable through the
 * generated PaperParcelOrderFeedBean helper. The object exposes three derived views: a display
 * name for the courier, a receipt built as a list of StreamWritable print items, and a status
 * string computed from which timestamps are set. The receipt depends on shared session state in
 * Store.Session (account role and business name), so its content can differ between calls. The
 * derived views do not change any property.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.print.PrintItems.CenterText
import com.cyvonia.business.takeaway.print.PrintItems.ColumnRow
import com.cyvonia.business.takeaway.print.PrintItems.DividerLine
import com.cyvonia.business.takeaway.print.PrintItems.HeaderText
import com.cyvonia.business.takeaway.print.PrintItems.LabelValueRow
import com.cyvonia.business.takeaway.print.PrintItems.LeftText
import com.cyvonia.business.takeaway.print.PrintItems.MultiSizeText
import com.cyvonia.business.takeaway.print.PrintItems.SeparatorLine
import com.cyvonia.business.takeaway.print.PrintItems.SpacerLine
import com.cyvonia.business.takeaway.print.RelativeFontSize
import com.cyvonia.business.takeaway.print.StreamWritable
import com.cyvonia.business.uilib.util.formatShortDateTime
import com.cyvonia.business.uilib.util.formatWithPattern
import com.cyvonia.business.uilib.util.formatYuan
import com.cyvonia.business.uilib.util.roundTo
import com.cyvonia.business.uilib.util.toAmount
import paperparcel.PaperParcel

/**
 * The PaperParcel annotation generates PaperParcelOrderFeedBean, which both CREATOR and
 * writeToParcel below rely on, so the two must stay in step with this constructor.
 */
@PaperParcel
data class OrderFeedBean(
        @SerializedName("accepted_at")
        val acceptedAt: String?,
        @SerializedName("closed_at")
        val closedAt: String?,
        @SerializedName("collected_at")
        val collectedAt: String?,
        @SerializedName("config_freight")
        val configFreight: Double,
        @SerializedName("created_at")
        val createdAt: String,
        @SerializedName("customers")
        val customers: CustomerBean,
        @SerializedName("daily_number")
        val dailyNumber: Int,
        @SerializedName("delivered_at")
        val deliveredAt: String?,
        @SerializedName("delivery_at")
        val deliveryAt: String?,
        @SerializedName("delivery_man")
        val deliveryMan: String?,
        @SerializedName("delivery_partner")
        val deliveryPartner: String?,
        @SerializedName("delivery_phone")
        val deliveryPhone: String?,
        @SerializedName("delivery_price")
        val deliveryPrice: Double,
        @SerializedName("description")
        val description: String?,
        @SerializedName("dishes")
        val dishes: List<DishBean>,
        @SerializedName("dm_accepted_at")
        val dmAcceptedAt: String?,
        @SerializedName("huipay_order_number")
        val huipayOrderNumber: String,
        @SerializedName("huipay_transaction")
        val huipayTransaction: HuipayTransactionBean,
        @SerializedName("is_first_print")
        val isFirstPrint: Boolean,
        @SerializedName("memo")
        val memo: String?,
        @SerializedName("order_at")
        val orderAt: String,
        @SerializedName("order_hour")
        val orderHour: String,
        @SerializedName("order_number")
        val orderNumber: String,
        @SerializedName("original_price")
        val originalPrice: Double,
        @SerializedName("self_delivery_at")
        val selfDeliveryAt: String?,
        @SerializedName("status")
        val status: String,
        @SerializedName("total_price")
        val totalPrice: Double,

        @SerializedName("updated_at")
        val updatedAt: String
) : Parcelable {

    // Falls back to the placeholder label when deliveryMan is null, empty or only whitespace, so
    // the getter never returns null despite its declared type.
    val deliveryManName: String?
        get() = if (deliveryMan.isNullOrBlank()) "未知" else deliveryMan


    // Builds a new list on every access and caches nothing, so changes to session state show up on
    // the next read.
    val orderPrintEntity: ArrayList<StreamWritable>
        get() {
            val result = ArrayList<StreamWritable>()
            // An account whose role is BOSS_ALL gets an empty list, and nothing is printed for it.
            if (Store.Session.accountRole != Constants.AccountRole.BOSS_ALL) {
                result.addAll(listOf(
                        // Banner & Number.
                        SeparatorLine("#$dailyNumber", "*", RelativeFontSize.Relative3),
                        SpacerLine(1, " "),
                        // Order title.
                        CenterText(Store.Session.currentBusinessName, RelativeFontSize.Relative0),
                        SpacerLine(1, " "),
                        DividerLine(RelativeFontSize.Relative1),
                        // Order content.
                        LeftText("下单时间：${formatShortDateTime(createdAt)}"),
                        LeftText("订单号：$orderNumber")
                ))
                // The memo line is printed in a larger font, and only when the memo has
                // non-whitespace text.
                if (!memo.isNullOrBlank()) {
                    result.add(LeftText("备注：$memo", RelativeFontSize.Relative2))
                }
                result.add(DividerLine(RelativeFontSize.Relative1))

                // Dishes
                dishes.forEach {
                    // Each dish becomes one three-column row with width weights 5, 1 and 2. The
                    // first column is the name, plus the spec in parentheses when the spec is
                    // non-empty, then the count and the rounded price; for example spec "Large"
                    // and number 2 give "…(Large)" and "x2".
                    result.add(ColumnRow(arrayOf(
                            "".plus(it.name)
                                    .plus(if (it.spec.isNullOrEmpty()) "" else "(${it.spec})"),
                            "x${it.number}",
                            it.dishPrice.roundTo().formatWithPattern()), intArrayOf(5, 1, 2),
                            RelativeFontSize.Relative1))
                }
                result.add(DividerLine(RelativeFontSize.Relative1))

                // Box price.
                var boxPrice = 0.0
                // Sums the box fee across all dishes; two dishes with box prices 1.0 and 0.5 give
                // a row showing 1.5.
                dishes.forEach {
                    boxPrice += it.dishBoxPrice
                }
                // The box fee row is left out when the sum is zero or less, while the delivery fee
                // row that follows is printed every time, even at zero.
                if (boxPrice > 0) {
                    result.add(LabelValueRow("餐盒费", boxPrice.roundTo().formatWithPattern()))
                }

                // Delivery price.
                result.add(LabelValueRow("配送费", configFreight.roundTo().formatWithPattern()))

                result.add(DividerLine(RelativeFontSize.Relative1))

                // Discount related preferential information.
                var hasDiscount = false
                // Each positive deduction is printed as a negative amount. The points and prepay
                // amounts pass through toAmount first, but deductPayBuffAmount is formatted
                // directly.
                if (huipayTransaction.deductPayBuffAmount > 0) {
                    result.add(LabelValueRow("优惠金额", "-${huipayTransaction.deductPayBuffAmount.roundTo().formatWithPattern()}"))
                    // The flag records that at least one deduction row was added, so the closing
                    // divider appears only after a non-empty discount block.
                    hasDiscount = true
                }
                if (huipayTransaction.deductPointsAmount > 0) {
                    result.add(LabelValueRow("积分抵扣", "-${toAmount(huipayTransaction.deductPointsAmount).roundTo().formatWithPattern()}"))
                    hasDiscount = true
                }
                if (huipayTransaction.deductPrepayAmount > 0) {
                    result.add(LabelValueRow("储值抵扣", "-${toAmount(huipayTransaction.deductPrepayAmount).roundTo().formatWithPattern()}"))
                    hasDiscount = true
                }
                if (hasDiscount) {
                    result.add(DividerLine(RelativeFontSize.Relative1))
                }

                // Sub total.
                result.addAll(listOf(
                        SpacerLine(1, " "),
                        HeaderText("原价：${originalPrice.formatYuan()}", RelativeFontSize.Relative0),
                        MultiSizeText(arrayOf("支付：", totalPrice.formatYuan()),
                                arrayOf(RelativeFontSize.Relative1, RelativeFontSize.Relative3)),

                        DividerLine(RelativeFontSize.Relative1),
                        LeftText(customers.name, RelativeFontSize.Relative1),
                        LeftText(customers.phone, RelativeFontSize.Relative1),
                        LeftText(customers.address, RelativeFontSize.Relative1),
                        SpacerLine(1, " "),

                        SeparatorLine("#$dailyNumber" + "完", "*", RelativeFontSize.Relative3),
                        SpacerLine())
                )
            }

            // Either the full receipt in print order or the empty list from the role check.
            return result
        }

    // Derives the status by checking timestamps in a fixed order. A blank or null acceptedAt wins
    // first; after that the courier path (dmAcceptedAt set) goes through collectedAt and then
    // deliveredAt. Without a courier, the order goes through selfDeliveryAt, deliveryAt and then
    // deliveredAt. For example, when accepted, without a courier, self-delivery and delivery set
    // and deliveredAt blank, the result is Delivering. closedAt and status are never read.
    fun getOrderStatusBeforeClose(): String {
        if (acceptedAt.isNullOrBlank()) return Constants.Order.OrderStatus.WfBusinessAccept.status
        return if (dmAcceptedAt.isNullOrBlank()) { // 无配送员接单
            if (selfDeliveryAt.isNullOrBlank()) {
                Constants.Order.OrderStatus.WfDeliver.status
            } else {
                if (deliveryAt.isNullOrBlank()) {
                    Constants.Order.OrderStatus.WfSelfDeliver.status

                } else {
                    if (deliveredAt.isNullOrBlank()) { // 配送中
                        Constants.Order.OrderStatus.Delivering.status
                    } else { // 已完成
                        Constants.Order.OrderStatus.Delivered.status
                    }
                }
            }

        } else { // 有配送员接单
            if (collectedAt.isNullOrBlank()) { // 未取货
                Constants.Order.OrderStatus.WfCollect.status

            } else { // 已取货
                if (deliveredAt.isNullOrBlank()) { // 配送中
                    Constants.Order.OrderStatus.Delivering.status
                } else { // 已完成
                    Constants.Order.OrderStatus.Delivered.status
                }
            }
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static Java field, which is how the Android framework
         * finds a Parcelable's creator.
         */
        @JvmField
        val CREATOR = PaperParcelOrderFeedBean.CREATOR
    }

    // Zero tells the framework that the parcel holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Delegates to the generated writer, whose field order must match what CREATOR reads back.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelOrderFeedBean.writeToParcel(this, dest, flags)
    }
}
