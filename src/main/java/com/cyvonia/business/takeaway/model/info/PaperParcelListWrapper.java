/*
 * Parcels a ListWrapper as an int total count followed by its data list, and CREATOR reads them
 * back in that order. The list is typed to plain Parcelable, so its elements go through a generic
 * parcelable adapter rather than one tied to a specific class.
 */
package com.cyvonia.business.takeaway.model.info;

import paperparcel.internal.ListAdapter;
import paperparcel.internal.ParcelableAdapter;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

final class PaperParcelListWrapper {
    private PaperParcelListWrapper() {}

    static void writeToParcel(@NonNull ListWrapper object, @NonNull Parcel dest, int flags) {
        // The total count is stored separately from the list, so it need not equal the list's
        // size.
        dest.writeInt(object.getTotalCount());
        PARCELABLE_LIST_ADAPTER.writeToParcel(object.getData(), dest, flags);
    }

    /**
     * Must stay above PARCELABLE_LIST_ADAPTER, which wraps it during static initialisation.
     */
    static final paperparcel.TypeAdapter<Parcelable> PARCELABLE_PARCELABLE_ADAPTER = new ParcelableAdapter<>(null);

    static final paperparcel.TypeAdapter<List<Parcelable>> PARCELABLE_LIST_ADAPTER = new ListAdapter<>(PARCELABLE_PARCELABLE_ADAPTER);

    @NonNull
    static final Parcelable.Creator<ListWrapper> CREATOR = new Parcelable.Creator<ListWrapper>() {
        @Override
        public ListWrapper createFromParcel(Parcel source) {
            int _totalCount = source.readInt();
            List<Parcelable> _data = PARCELABLE_LIST_ADAPTER.readFromParcel(source);
            return new ListWrapper(
                _totalCount,
                _data
            );
        }

        @Override
        public ListWrapper[] newArray(int size) {
            return new ListWrapper[size];
        }
    };
}
