/*
 * Parcels a PinResultInfo as the single int from getTime and rebuilds it from that int.
 */
package com.cyvonia.business.takeaway.model.info;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

final class PaperParcelPinResultInfo {

    @NonNull
    static final Parcelable.Creator<PinResultInfo> CREATOR = new Parcelable.Creator<PinResultInfo>() {
        @Override
        public PinResultInfo createFromParcel(Parcel in) {
            // With only one value in the layout, reader and writer cannot get out of order; adding
            // a field would change that.
            return new PinResultInfo(
                    in.readInt()
            );
        }

        @Override
        public PinResultInfo[] newArray(int size) {
            return new PinResultInfo[size];
        }
    };

    private PaperParcelPinResultInfo() {
    }

    static void writeToParcel(@NonNull PinResultInfo value, @NonNull Parcel dest, int flags) {
        dest.writeInt(value.getTime());
    }
}
