/*
 * Parcels an UpdateInfo as a force-update flag, a version code, a list of strings and two more
 * strings. createFromParcel reads them back in that same order.
 */
package com.cyvonia.business.takeaway.model.info;

import paperparcel.internal.ListAdapter;
import paperparcel.internal.StaticAdapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

final class PaperParcelUpdateInfo {

    /**
     * Each string element goes through the plain string adapter, while the list adapter handles
     * the sequence around the elements.
     */
    static final paperparcel.TypeAdapter<List<String>> STRING_LIST_ADAPTER = new ListAdapter<>(StaticAdapters.STRING_ADAPTER);

    @NonNull
    static final Parcelable.Creator<UpdateInfo> CREATOR = new Parcelable.Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel in) {
            return new UpdateInfo(
                    in.readInt() == 1,
                    in.readInt(),
                    STRING_LIST_ADAPTER.readFromParcel(in),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in)
            );
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };

    private PaperParcelUpdateInfo() {
    }

    static void writeToParcel(@NonNull UpdateInfo value, @NonNull Parcel dest, int flags) {
        // The flag is stored as 1 or 0 and read back by comparing with 1. For example, true writes
        // 1, and 1 == 1 yields true.
        dest.writeInt(value.getForceUpdate() ? 1 : 0);
        dest.writeInt(value.getVersionCode());
        // The list sits between the version code and the URL, so its full encoding must be
        // consumed before the URL can be read.
        STRING_LIST_ADAPTER.writeToParcel(value.getUpdateInfo(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getUrl(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getVersionName(), dest, flags);
    }
}
