/*
 * Writes a DishInfo to a Parcel and rebuilds it through CREATOR, covering fourteen fields: seven
 * strings, a double price, three optional lists and three more strings. The lists hold property
 * entries, scenario strings and SKU entries, and each has its own static list adapter. The
 * property and SKU lists wrap per-element parcelable adapters, and the scenario list wraps the
 * string adapter. Write and read walk the same sequence, so a new field must be inserted at the
 * same position on both sides.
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

final class PaperParcelDishInfo {
    private PaperParcelDishInfo() {}

    static void writeToParcel(@NonNull DishInfo object, @NonNull Parcel dest, int flags) {
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getCategory(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getCreateAt(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getDescription(), dest, flags);
        // The display price is carried as a separate string next to the numeric price written
        // below; neither is derived from the other here.
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getDisplayPrice(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getDishGroupUid(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getImage(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getName(), dest, flags);
        // Price is the only primitive field and is written raw with no presence marker, so it
        // always takes eight bytes in the Parcel.
        dest.writeDouble(object.getPrice());
        // Each of the three lists is wrapped with writeNullable, so any of them can be null
        // independently, and readNullable below restores that null.
        Utils.writeNullable(object.getPropertyList(), dest, flags, DISH_PROPERTY_INFO_LIST_ADAPTER);
        // Scenarios here is a list of strings, while DishSkuInfo carries a single scenarios
        // string, so the two are encoded differently.
        Utils.writeNullable(object.getScenarios(), dest, flags, STRING_LIST_ADAPTER);
        Utils.writeNullable(object.getSkuList(), dest, flags, DISH_SKU_INFO_LIST_ADAPTER);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getStatus(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getUid(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getUnit(), dest, flags);
    }

    /**
     * This adapter and its list adapter are separate instances from the same-named ones in
     * PaperParcelDishBean, so changing one class's copies leaves the other's untouched.
     */
    static final paperparcel.TypeAdapter<DishPropertyInfo> DISH_PROPERTY_INFO_PARCELABLE_ADAPTER = new ParcelableAdapter<>(null);

    static final paperparcel.TypeAdapter<List<DishPropertyInfo>> DISH_PROPERTY_INFO_LIST_ADAPTER = new ListAdapter<>(DISH_PROPERTY_INFO_PARCELABLE_ADAPTER);

    /**
     * Static fields initialise top to bottom, so each element adapter must stay above the list
     * adapter that wraps it.
     */
    static final paperparcel.TypeAdapter<List<String>> STRING_LIST_ADAPTER = new ListAdapter<>(StaticAdapters.STRING_ADAPTER);

    static final paperparcel.TypeAdapter<DishSkuInfo> DISH_SKU_INFO_PARCELABLE_ADAPTER = new ParcelableAdapter<>(null);

    static final paperparcel.TypeAdapter<List<DishSkuInfo>> DISH_SKU_INFO_LIST_ADAPTER = new ListAdapter<>(DISH_SKU_INFO_PARCELABLE_ADAPTER);

    @NonNull
    static final Parcelable.Creator<DishInfo> CREATOR = new Parcelable.Creator<DishInfo>() {
        @Override
        public DishInfo createFromParcel(Parcel source) {
            String _category = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String _createAt = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String _description = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String _displayPrice = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String _dishGroupUid = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String _image = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String _name = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            double _price = source.readDouble();
            // The three lists are read in the order they were written: properties, scenarios,
            // SKUs. Reading one with the wrong adapter would misparse every field after it.
            List<DishPropertyInfo> _propertyList = Utils.readNullable(source, DISH_PROPERTY_INFO_LIST_ADAPTER);
            List<String> _scenarios = Utils.readNullable(source, STRING_LIST_ADAPTER);
            List<DishSkuInfo> _skuList = Utils.readNullable(source, DISH_SKU_INFO_LIST_ADAPTER);
            String _status = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String _uid = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String _unit = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            return new DishInfo(
                _category,
                _createAt,
                _description,
                _displayPrice,
                _dishGroupUid,
                _image,
                _name,
                _price,
                _propertyList,
                _scenarios,
                _skuList,
                _status,
                _uid,
                _unit
            );
        }

        @Override
        public DishInfo[] newArray(int size) {
            return new DishInfo[size];
        }
    };
}
