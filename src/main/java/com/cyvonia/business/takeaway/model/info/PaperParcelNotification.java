package com.cyvonia.business.takeaway.model.info;

import a.a.b;
import a.a.d;
import a.a_2;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * Parcel codec for Notification. Values come back purely by position, so the reads must mirror the
 * writes: push text, push title, then voice.
 */
final class PaperParcelNotification {

    static final a_2<PushVoice> PUSH_VOICE_PARCELABLE_ADAPTER = new b<>(null);

    @NonNull
    static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(
                    d.x.a(in),
                    d.x.a(in),
                    PUSH_VOICE_PARCELABLE_ADAPTER.a(in)
            );
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    private PaperParcelNotification() {
    }

    static void writeToParcel(@NonNull Notification value, @NonNull Parcel dest, int flags) {
        // Text and title go through the same writer, so swapping these two lines would exchange
        // them on read without any error.
        d.x.a(value.getPushText(), dest, flags);
        d.x.a(value.getPushTitle(), dest, flags);
        PUSH_VOICE_PARCELABLE_ADAPTER.a(value.getVoice(), dest, flags);
    }
}
