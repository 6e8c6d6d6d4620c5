/*
 * Parcels a ResponseInfo as its single message string and rebuilds it from that string.
 */
package com.cyvonia.business.takeaway.model.info;

import paperparcel.internal.StaticAdapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

final class PaperParcelResponseInfo {

    @NonNull
    static final Parcelable.Creator<ResponseInfo> CREATOR = new Parcelable.Creator<ResponseInfo>() {
        @Override
        public ResponseInfo createFromParcel(Parcel in) {
            return new ResponseInfo(
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in)
            );
        }

        @Override
        public ResponseInfo[] newArray(int size) {
            return new ResponseInfo[size];
        }
    };

    private PaperParcelResponseInfo() {
    }

    static void writeToParcel(@NonNull ResponseInfo value, @NonNull Parcel dest, int flags) {
        // Uses StaticAdapters.STRING_ADAPTER, the same adapter that handles every string field in
        // these parcels.
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getMessage(), dest, flags);
    }
}
