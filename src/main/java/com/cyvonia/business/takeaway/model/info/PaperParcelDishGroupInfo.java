/*
 * Parcels a DishGroupInfo as its optional list of DishInfo, then name, sequence number and uid,
 * and CREATOR reads them back in that order. Each dish in the list is written through a parcelable
 * adapter, so a group's Parcel nests each dish's own encoding.
 */
package com.cyvonia.business.takeaway.model.info;

import paperparcel.internal.ListAdapter;
import paperparcel.internal.ParcelableAdapter;
import paperparcel.internal.StaticAdapters;
import paperparcel.internal.Utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

final class PaperParcelDishGroupInfo {
    private PaperParcelDishGroupInfo() {}

    static void writeToParcel(@NonNull DishGroupInfo object, @NonNull Parcel dest, int flags) {
        // The dish list comes first and is wrapped with a presence marker, so a group whose list
        // is null is restored with null dishes.
        Utils.writeNullable(object.getDishes(), dest, flags, DISH_INFO_LIST_ADAPTER);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getName(), dest, flags);
        dest.writeInt(object.getSequence());
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getUid(), dest, flags);
    }

    /**
     * Must be declared above DISH_INFO_LIST_ADAPTER, which takes it as its element adapter during
     * static initialisation.
     */
    static final paperparcel.TypeAdapter<DishInfo> DISH_INFO_PARCELABLE_ADAPTER = new ParcelableAdapter<>(null);

    static final paperparcel.TypeAdapter<List<DishInfo>> DISH_INFO_LIST_ADAPTER = new ListAdapter<>(DISH_INFO_PARCELABLE_ADAPTER);

    @NonNull
    static final Parcelable.Creator<DishGroupInfo> CREATOR = new Parcelable.Creator<DishGroupInfo>() {
        @Override
        public DishGroupInfo createFromParcel(Parcel source) {
            List<DishInfo> _dishes = Utils.readNullable(source, DISH_INFO_LIST_ADAPTER);
            String _name = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            int _sequence = source.readInt();
            String _uid = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            return new DishGroupInfo(
                _dishes,
                _name,
                _sequence,
                _uid
            );
        }

        @Override
        public DishGroupInfo[] newArray(int size) {
            return new DishGroupInfo[size];
        }
    };
}
