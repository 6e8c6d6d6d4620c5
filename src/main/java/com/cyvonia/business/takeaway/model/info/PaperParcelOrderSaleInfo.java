/*
 * Packs the five amounts of an OrderSaleInfo into a Parcel as raw doubles and unpacks them by
 * position. The reader's first readDouble receives getDeductHuipayAmount, and its last receives
 * getWechatAmount.
 */
package com.cyvonia.business.takeaway.model.info;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

final class PaperParcelOrderSaleInfo {

    @NonNull
    static final Parcelable.Creator<OrderSaleInfo> CREATOR = new Parcelable.Creator<OrderSaleInfo>() {
        @Override
        public OrderSaleInfo createFromParcel(Parcel in) {
            return new OrderSaleInfo(
                    in.readDouble(),
                    in.readDouble(),
                    in.readDouble(),
                    in.readDouble(),
                    in.readDouble()
            );
        }

        @Override
        public OrderSaleInfo[] newArray(int size) {
            return new OrderSaleInfo[size];
        }
    };

    private PaperParcelOrderSaleInfo() {
    }

    /**
     * Five doubles at eight bytes each give a 40-byte payload, with no adapters or null markers.
     * Swapping any two writes would still run but would exchange the amounts.
     */
    static void writeToParcel(@NonNull OrderSaleInfo value, @NonNull Parcel dest, int flags) {
        dest.writeDouble(value.getDeductHuipayAmount());
        dest.writeDouble(value.getDeductPointsAmount());
        dest.writeDouble(value.getDeductPrepayAmount());
        dest.writeDouble(value.getTotalAmount());
        dest.writeDouble(value.getWechatAmount());
    }
}
