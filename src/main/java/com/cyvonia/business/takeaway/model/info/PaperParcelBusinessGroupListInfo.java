package com.cyvonia.business.takeaway.model.info;

import parcel.ValueAdapter;
import parcel.adapter.ListValueAdapter;
import parcel.adapter.NullableValues;
import parcel.adapter.ParcelableValueAdapter;
import parcel.adapter.StandardAdapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * Parcel reader and writer for BusinessGroupListInfo: the active uid, then the group list.
 */
final class PaperParcelBusinessGroupListInfo {
    static final ValueAdapter<BusinessGroupInfo> BUSINESS_GROUP_INFO_PARCELABLE_ADAPTER = new ParcelableValueAdapter<>(null);
    static final ValueAdapter<List<BusinessGroupInfo>> BUSINESS_GROUP_INFO_LIST_ADAPTER = new ListValueAdapter<>(BUSINESS_GROUP_INFO_PARCELABLE_ADAPTER);
    @NonNull
    static final Parcelable.Creator<BusinessGroupListInfo> CREATOR = new Parcelable.Creator<BusinessGroupListInfo>() {
        @Override
        public BusinessGroupListInfo createFromParcel(Parcel source) {
            String activeUid = StandardAdapters.STRING.read(source);
            // Unlike the plain list fields elsewhere in this package, this list goes through
            // NullableValues, and the writer uses writeNullable. Both sides must keep that wrapper
            // or every later read falls out of step.
            List<BusinessGroupInfo> businessGroups = NullableValues.readNullable(source, PaperParcelBusinessGroupListInfo.BUSINESS_GROUP_INFO_LIST_ADAPTER);
            return new BusinessGroupListInfo(activeUid, businessGroups);
        }

        @Override
        public BusinessGroupListInfo[] newArray(int size) {
            return new BusinessGroupListInfo[size];
        }
    };

    private PaperParcelBusinessGroupListInfo() {
    }

    static void writeToParcel(@NonNull BusinessGroupListInfo object, @NonNull Parcel dest, int flags) {
        StandardAdapters.STRING.write(object.getActiveUid(), dest, flags);
        NullableValues.writeNullable(object.getBusinessGroups(), dest, flags, BUSINESS_GROUP_INFO_LIST_ADAPTER);
    }
}
