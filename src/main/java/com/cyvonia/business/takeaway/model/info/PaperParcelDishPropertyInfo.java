/*
 * Parcels a DishPropertyInfo as a name string followed by its list of values. The values go
 * through a SerializableAdapter for ArrayList<String>, so the list uses Java serialization instead
 * of per-element Parcel writes. CREATOR reads the name and then the values back in that order.
 */
package com.cyvonia.business.takeaway.model.info;

import paperparcel.internal.SerializableAdapter;
import paperparcel.internal.StaticAdapters;
import paperparcel.TypeAdapter;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;

final class PaperParcelDishPropertyInfo {
    private PaperParcelDishPropertyInfo() {}

    static void writeToParcel(@NonNull DishPropertyInfo object, @NonNull Parcel dest, int flags) {
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getName(), dest, flags);
        STRING_ARRAY_LIST_SERIALIZABLE_ADAPTER.writeToParcel(object.getValues(), dest, flags);
    }

    /**
     * Typed to ArrayList rather than List because the serializable path needs a concrete
     * Serializable type, so getValues has to return an ArrayList.
     */
    static final TypeAdapter<ArrayList<String>> STRING_ARRAY_LIST_SERIALIZABLE_ADAPTER = new SerializableAdapter<ArrayList<String>>();

    @NonNull
    static final Parcelable.Creator<DishPropertyInfo> CREATOR = new Parcelable.Creator<DishPropertyInfo>() {
        @Override
        public DishPropertyInfo createFromParcel(Parcel source) {
            String _name = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            ArrayList<String> _values = STRING_ARRAY_LIST_SERIALIZABLE_ADAPTER.readFromParcel(source);
            return new DishPropertyInfo(
                _name,
                _values
            );
        }

        @Override
        public DishPropertyInfo[] newArray(int size) {
            return new DishPropertyInfo[size];
        }
    };
}
