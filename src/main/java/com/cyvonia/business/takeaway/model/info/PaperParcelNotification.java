/*
 * Writes a Notification's push text, push title and PushVoice into a Parcel and rebuilds the
 * object from one. The only thing tying the two directions together is that createFromParcel reads
 * the three values in exactly the order writeToParcel writes them.
 */
package com.cyvonia.business.takeaway.model.info;

import paperparcel.internal.ParcelableAdapter;
import paperparcel.internal.StaticAdapters;
import paperparcel.TypeAdapter;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

final class PaperParcelNotification {

    static final TypeAdapter<PushVoice> PUSH_VOICE_PARCELABLE_ADAPTER = new ParcelableAdapter<>(null);

    @NonNull
    static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    PUSH_VOICE_PARCELABLE_ADAPTER.readFromParcel(in)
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
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getPushText(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getPushTitle(), dest, flags);
        // The voice is written last, so it is read last. A new field added anywhere else needs the
        // same placement in createFromParcel.
        PUSH_VOICE_PARCELABLE_ADAPTER.writeToParcel(value.getVoice(), dest, flags);
    }
}
