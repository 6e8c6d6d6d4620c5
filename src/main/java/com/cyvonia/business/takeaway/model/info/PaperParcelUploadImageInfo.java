/*
 * Parcels an UploadImageInfo as its image URL string alone and rebuilds it from that one string.
 */
package com.cyvonia.business.takeaway.model.info;

import paperparcel.internal.StaticAdapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

final class PaperParcelUploadImageInfo {

    @NonNull
    static final Parcelable.Creator<UploadImageInfo> CREATOR = new Parcelable.Creator<UploadImageInfo>() {
        @Override
        public UploadImageInfo createFromParcel(Parcel in) {
            // Reads exactly one string, matching the single write in writeToParcel.
            return new UploadImageInfo(
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in)
            );
        }

        @Override
        public UploadImageInfo[] newArray(int size) {
            return new UploadImageInfo[size];
        }
    };

    private PaperParcelUploadImageInfo() {
    }

    static void writeToParcel(@NonNull UploadImageInfo value, @NonNull Parcel dest, int flags) {
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getImageUrl(), dest, flags);
    }
}
