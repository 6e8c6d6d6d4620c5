package com.cyvonia.business.takeaway.model.info;

import a.a.b;
import a.a.d;
import a.a_2;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * Parcel codec for PushOrderDataInfo. It nests PushOrderChangedStatus and Notification through
 * their own adapters.
 */
final class PaperParcelPushOrderDataInfo {

    static final a_2<PushOrderChangedStatus> PUSH_ORDER_CHANGED_STATUS_PARCELABLE_ADAPTER = new b<>(null);
    static final a_2<Notification> NOTIFICATION_PARCELABLE_ADAPTER = new b<>(null);

    @NonNull
    static final Parcelable.Creator<PushOrderDataInfo> CREATOR = new Parcelable.Creator<PushOrderDataInfo>() {
        @Override
        public PushOrderDataInfo createFromParcel(Parcel in) {
            // Reads go changed status, notification, push type, then updated at, matching
            // writeToParcel. The nested values are read from this same parcel first, so they must
            // consume exactly what was written for them.
            return new PushOrderDataInfo(
                    PUSH_ORDER_CHANGED_STATUS_PARCELABLE_ADAPTER.a(in),
                    NOTIFICATION_PARCELABLE_ADAPTER.a(in),
                    d.x.a(in),
                    d.x.a(in)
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
        PUSH_ORDER_CHANGED_STATUS_PARCELABLE_ADAPTER.a(value.getOrderChangedStatusStatus(), dest, flags);
        NOTIFICATION_PARCELABLE_ADAPTER.a(value.getNotification(), dest, flags);
        d.x.a(value.getPushType(), dest, flags);
        d.x.a(value.getUpdatedAt(), dest, flags);
    }
}
