/*
 * Converts a BusinessGroupInfo to parcel data and back as three strings (name, pic and uid),
 * written by writeToParcel and read by CREATOR in that same order.
 */
package com.cyvonia.business.takeaway.model.info;

import paperparcel.internal.StaticAdapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

final class PaperParcelBusinessGroupInfo {
    @NonNull
    static final Parcelable.Creator<BusinessGroupInfo> CREATOR = new Parcelable.Creator<BusinessGroupInfo>() {
        @Override
        public BusinessGroupInfo createFromParcel(Parcel source) {
            String name = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String pic = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String uid = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            return new BusinessGroupInfo(name, pic, uid);
        }

        // Returns an array of the requested size with every slot null, for callers that fill it
        // one element at a time.
        @Override
        public BusinessGroupInfo[] newArray(int size) {
            return new BusinessGroupInfo[size];
        }
    };

    private PaperParcelBusinessGroupInfo() {
    }

    static void writeToParcel(@NonNull BusinessGroupInfo object, @NonNull Parcel dest, int flags) {
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getName(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getPic(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getUid(), dest, flags);
    }
}
