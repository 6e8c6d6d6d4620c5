/*
 * Writes a DeliveryTipInfo as two doubles, tip first and delivery price second, and CREATOR reads
 * them back in that order into a new instance. Both values are doubles, so swapping the order on
 * one side would not fail; it would silently exchange tip and price.
 */
package com.cyvonia.business.takeaway.model.info;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

final class PaperParcelDeliveryTipInfo {
    private PaperParcelDeliveryTipInfo() {}

    static void writeToParcel(@NonNull DeliveryTipInfo object, @NonNull Parcel dest, int flags) {
        dest.writeDouble(object.getTip());
        dest.writeDouble(object.getDeliveryPrice());
    }

    @NonNull
    static final Parcelable.Creator<DeliveryTipInfo> CREATOR = new Parcelable.Creator<DeliveryTipInfo>() {
        @Override
        public DeliveryTipInfo createFromParcel(Parcel source) {
            double _tip = source.readDouble();
            double _deliveryPrice = source.readDouble();
            return new DeliveryTipInfo(
                _tip,
                _deliveryPrice
            );
        }

        @Override
        public DeliveryTipInfo[] newArray(int size) {
            return new DeliveryTipInfo[size];
        }
    };
}
