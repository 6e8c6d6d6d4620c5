package com.cyvonia.business.takeaway.model.info;

import a.a.c;
import a.a.d;
import a.a_2;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * Name is written first, then values. On both sides values is typed as ArrayList rather than List,
 * and its adapter is built with no element adapter, unlike the list fields elsewhere in this
 * package.
 */
final class PaperParcelDishPropertyInfo {
    private PaperParcelDishPropertyInfo() {}

    static void writeToParcel(@NonNull DishPropertyInfo object, @NonNull Parcel dest, int flags) {
        d.x.a(object.getName(), dest, flags);
        STRING_ARRAY_LIST_SERIALIZABLE_ADAPTER.a(object.getValues(), dest, flags);
    }

    static final a_2<ArrayList<String>> STRING_ARRAY_LIST_SERIALIZABLE_ADAPTER = new c<ArrayList<String>>();

    @NonNull
    static final Parcelable.Creator<DishPropertyInfo> CREATOR = new Parcelable.Creator<DishPropertyInfo>() {
        @Override
        public DishPropertyInfo createFromParcel(Parcel source) {
            String _name = d.x.a(source);
            ArrayList<String> _values = STRING_ARRAY_LIST_SERIALIZABLE_ADAPTER.a(source);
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
