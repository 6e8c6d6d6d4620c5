/*
 * Moves a MenuInfo through an Android Parcel. writeToParcel writes the uid string, the name string
 * and the dish group list, in that order. CREATOR.createFromParcel reads the same three values in
 * the same order to call the three-argument constructor. Both directions share the two adapter
 * fields, so elements and lists are encoded the same way each time.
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

final class PaperParcelMenuInfo {

    /**
     * Encodes one DishGroupInfo through its Parcelable form; the list adapter below applies it to
     * each element.
     */
    static final paperparcel.TypeAdapter<DishGroupInfo> DISH_GROUP_INFO_PARCELABLE_ADAPTER = new ParcelableAdapter<>(null);
    /**
     * Must be declared after the element adapter, because this static initializer reads that
     * field.
     */
    static final paperparcel.TypeAdapter<List<DishGroupInfo>> DISH_GROUP_INFO_LIST_ADAPTER = new ListAdapter<>(DISH_GROUP_INFO_PARCELABLE_ADAPTER);

    @NonNull
    static final Parcelable.Creator<MenuInfo> CREATOR = new Parcelable.Creator<MenuInfo>() {
        @Override
        public MenuInfo createFromParcel(Parcel in) {
            return new MenuInfo(
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    Utils.readNullable(in, DISH_GROUP_INFO_LIST_ADAPTER)
            );
        }

        @Override
        public MenuInfo[] newArray(int size) {
            return new MenuInfo[size];
        }
    };

    private PaperParcelMenuInfo() {
    }

    static void writeToParcel(@NonNull MenuInfo value, @NonNull Parcel dest, int flags) {
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getUid(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getName(), dest, flags);
        // Utils.writeNullable lets a null dish group list survive the trip. The reader uses
        // Utils.readNullable at the same position; a mismatch there would shift every later read.
        Utils.writeNullable(value.getDishGroups(), dest, flags, DISH_GROUP_INFO_LIST_ADAPTER);
    }
}
