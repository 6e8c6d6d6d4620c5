/*
 * Parcels a PushOrderDataInfo as two nested Parcelable objects followed by two strings;
 * createFromParcel reads the same four values in the same order. Each nested object is written
 * inline in its own Parcelable layout. This layout therefore depends on PushOrderChangedStatus and
 * Notification keeping their own read and write order matched.
 */
package com.cyvonia.business.takeaway.model.info;

import paperparcel.internal.ParcelableAdapter;
import paperparcel.internal.StaticAdapters;
import paperparcel.TypeAdapter;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

final class PaperParcelPushOrderDataInfo {

    /**
     * Each adapter hands the nested value to that type's own Parcelable encoding.
     */
    static final TypeAdapter<PushOrderChangedStatus> PUSH_ORDER_CHANGED_STATUS_PARCELABLE_ADAPTER = new ParcelableAdapter<>(null);
    static final TypeAdapter<Notification> NOTIFICATION_PARCELABLE_ADAPTER = new ParcelableAdapter<>(null);

    @NonNull
    static final Parcelable.Creator<PushOrderDataInfo> CREATOR = new Parcelable.Creator<PushOrderDataInfo>() {
        @Override
        public PushOrderDataInfo createFromParcel(Parcel in) {
            return new PushOrderDataInfo(
                    PUSH_ORDER_CHANGED_STATUS_PARCELABLE_ADAPTER.readFromParcel(in),
                    NOTIFICATION_PARCELABLE_ADAPTER.readFromParcel(in),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in)
            );
        }

        @Override
        public PushOrderDataInfo[] newArray(int size) {
            return new PushOrderDataInfo[size];
        }
    };

    private PaperParcelPushOrderDataInfo() {
    }

    static void writeToParcel(@NonNull PushOrderDataInfo value, @NonNull Parcel dest, int flags) {
        // The value from getOrderChangedStatusStatus feeds the first constructor argument.
        PUSH_ORDER_CHANGED_STATUS_PARCELABLE_ADAPTER.writeToParcel(value.getOrderChangedStatusStatus(), dest, flags);
        NOTIFICATION_PARCELABLE_ADAPTER.writeToParcel(value.getNotification(), dest, flags);
        // Both strings follow the nested objects, so their position depends on the nested objects
        // being read in full first.
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getPushType(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getUpdatedAt(), dest, flags);
    }
}
