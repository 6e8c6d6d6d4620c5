/*
 * Parcels a PushVoice as its content string followed by its repeat string, and reads them back by
 * position into the constructor.
 */
package com.cyvonia.business.takeaway.model.info;

import paperparcel.internal.StaticAdapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

final class PaperParcelPushVoice {

    @NonNull
    static final Parcelable.Creator<PushVoice> CREATOR = new Parcelable.Creator<PushVoice>() {
        @Override
        public PushVoice createFromParcel(Parcel in) {
            return new PushVoice(
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in)
            );
        }

        @Override
        public PushVoice[] newArray(int size) {
            return new PushVoice[size];
        }
    };

    private PaperParcelPushVoice() {
    }

    static void writeToParcel(@NonNull PushVoice value, @NonNull Parcel dest, int flags) {
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getContent(), dest, flags);
        // getRepeat is written with the string adapter, so it comes back as a string, not a
        // number.
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getRepeat(), dest, flags);
    }
}
