package com.cyvonia.business.takeaway.model.info;

import parcel.adapter.StandardAdapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * Parcel reader and writer for BusinessGroupInfo: name, pic and uid, in that order on both sides.
 */
final class PaperParcelBusinessGroupInfo {
    @NonNull
    static final Parcelable.Creator<BusinessGroupInfo> CREATOR = new Parcelable.Creator<BusinessGroupInfo>() {
        @Override
        public BusinessGroupInfo createFromParcel(Parcel source) {
            // All three are strings, so a misordered read gives no error, only swapped values.
            String name = StandardAdapters.STRING.read(source);
            String pic = StandardAdapters.STRING.read(source);
            String uid = StandardAdapters.STRING.read(source);
            return new BusinessGroupInfo(name, pic, uid);
        }

        @Override
        public BusinessGroupInfo[] newArray(int size) {
            return new BusinessGroupInfo[size];
        }
    };

    private PaperParcelBusinessGroupInfo() {
    }

    static void writeToParcel(@NonNull BusinessGroupInfo object, @NonNull Parcel dest, int flags) {
        StandardAdapters.STRING.write(object.getName(), dest, flags);
        StandardAdapters.STRING.write(object.getPic(), dest, flags);
        StandardAdapters.STRING.write(object.getUid(), dest, flags);
    }
}
