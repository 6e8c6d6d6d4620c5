/*
 * Parcels a DishBean in this order: name, unit price, box price, count, spec, and an optional list
 * of DishPropertyInfo. CREATOR reads the fields back in the same order. The property list goes
 * through a list adapter built on a per-element parcelable adapter. Both adapters are static
 * fields, so every call reuses them.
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

final class PaperParcelDishBean {
    private PaperParcelDishBean() {}

    static void writeToParcel(@NonNull DishBean object, @NonNull Parcel dest, int flags) {
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getName(), dest, flags);
        dest.writeDouble(object.getUnitPrice());
        dest.writeDouble(object.getBoxPrice());
        dest.writeInt(object.getNumber());
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getSpec(), dest, flags);
        // Utils.writeNullable records whether the list is present before writing it, and
        // readNullable below checks that marker, so a missing property list comes back as null.
        Utils.writeNullable(object.getPropertyList(), dest, flags, DISH_PROPERTY_INFO_LIST_ADAPTER);
    }

    /**
     * Must stay above the list adapter. Static fields initialise in source order, and the list
     * adapter below takes this one as its element adapter, which would still be null if the two
     * were swapped.
     */
    static final paperparcel.TypeAdapter<DishPropertyInfo> DISH_PROPERTY_INFO_PARCELABLE_ADAPTER = new ParcelableAdapter<>(null);

    static final paperparcel.TypeAdapter<List<DishPropertyInfo>> DISH_PROPERTY_INFO_LIST_ADAPTER = new ListAdapter<>(DISH_PROPERTY_INFO_PARCELABLE_ADAPTER);

    @NonNull
    static final Parcelable.Creator<DishBean> CREATOR = new Parcelable.Creator<DishBean>() {
        @Override
        public DishBean createFromParcel(Parcel source) {
            String _name = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            double _unitPrice = source.readDouble();
            double _boxPrice = source.readDouble();
            int _number = source.readInt();
            String _spec = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            List<DishPropertyInfo> _propertyList = Utils.readNullable(source, DISH_PROPERTY_INFO_LIST_ADAPTER);
            return new DishBean(
                _name,
                _unitPrice,
                _boxPrice,
                _number,
                _spec,
                _propertyList
            );
        }

        @Override
        public DishBean[] newArray(int size) {
            return new DishBean[size];
        }
    };
}
