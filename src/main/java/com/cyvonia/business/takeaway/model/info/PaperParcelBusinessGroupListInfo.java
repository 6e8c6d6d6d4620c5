/*
 * Converts a BusinessGroupListInfo to parcel data and back: first the active uid as a string, then
 * the list of business groups. On both sides the list goes through a nullable wrapper. Its
 * elements use a static list adapter over a per-element Parcelable adapter, and both are built
 * once when the class loads. The reader and writer must keep the same two steps in the same order.
 */
package com.cyvonia.business.takeaway.model.info;

import paperparcel.TypeAdapter;
import paperparcel.internal.ListAdapter;
import paperparcel.internal.Utils;
import paperparcel.internal.ParcelableAdapter;
import paperparcel.internal.StaticAdapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

final class PaperParcelBusinessGroupListInfo {
    /**
     * Declared before the list adapter that wraps it, because static fields initialize from top to
     * bottom and the list adapter would otherwise receive null.
     */
    static final TypeAdapter<BusinessGroupInfo> BUSINESS_GROUP_INFO_PARCELABLE_ADAPTER = new ParcelableAdapter<>(null);
    static final TypeAdapter<List<BusinessGroupInfo>> BUSINESS_GROUP_INFO_LIST_ADAPTER = new ListAdapter<>(BUSINESS_GROUP_INFO_PARCELABLE_ADAPTER);
    @NonNull
    static final Parcelable.Creator<BusinessGroupListInfo> CREATOR = new Parcelable.Creator<BusinessGroupListInfo>() {
        @Override
        public BusinessGroupListInfo createFromParcel(Parcel source) {
            String activeUid = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            // Unlike the plain list fields elsewhere in this package, this list goes through
            // Utils.readNullable, and the writer uses writeNullable. Both sides must keep that wrapper
            // or every later read falls out of step.
            List<BusinessGroupInfo> businessGroups = Utils.readNullable(source, PaperParcelBusinessGroupListInfo.BUSINESS_GROUP_INFO_LIST_ADAPTER);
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
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getActiveUid(), dest, flags);
        // Passes the same list adapter that the reader hands to readNullable, so the wrapped list
        // is written and read with one codec.
        Utils.writeNullable(object.getBusinessGroups(), dest, flags, BUSINESS_GROUP_INFO_LIST_ADAPTER);
    }
}
