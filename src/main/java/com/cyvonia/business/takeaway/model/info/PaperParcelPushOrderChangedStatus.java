/*
 * Parcels a PushOrderChangedStatus as two strings, pull tab status then delivered order number,
 * and reads them back in that order.
 */
package com.cyvonia.business.takeaway.model.info;

import paperparcel.internal.StaticAdapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

final class PaperParcelPushOrderChangedStatus {

    @NonNull
    static final Parcelable.Creator<PushOrderChangedStatus> CREATOR = new Parcelable.Creator<PushOrderChangedStatus>() {
        @Override
        public PushOrderChangedStatus createFromParcel(Parcel in) {
            // Both arguments are strings, so swapping the write order would compile and run but
            // exchange the two values. The first read goes to the pull tab status.
            return new PushOrderChangedStatus(
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in)
            );
        }

        @Override
        public PushOrderChangedStatus[] newArray(int size) {
            return new PushOrderChangedStatus[size];
        }
    };

    private PaperParcelPushOrderChangedStatus() {
    }

    static void writeToParcel(@NonNull PushOrderChangedStatus value, @NonNull Parcel dest, int flags) {
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getPullTabStatus(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getDeliveredOrderNumber(), dest, flags);
    }
}
