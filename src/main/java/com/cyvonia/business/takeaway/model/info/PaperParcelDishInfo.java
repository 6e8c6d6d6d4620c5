package com.cyvonia.business.takeaway.model.info;

import a.a.a_2;
import a.a.b;
import a.a.d;
import a.a.e;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

final class PaperParcelDishInfo {
    private PaperParcelDishInfo() {}

    /**
     * Fourteen fields: seven Strings, the price double, three lists, then three more Strings. The
     * read order in createFromParcel must match exactly. With so many adjacent Strings, a
     * misordering swaps values rather than failing.
     */
    static void writeToParcel(@NonNull DishInfo object, @NonNull Parcel dest, int flags) {
        d.x.a(object.getCategory(), dest, flags);
        d.x.a(object.getCreateAt(), dest, flags);
        d.x.a(object.getDescription(), dest, flags);
        d.x.a(object.getDisplayPrice(), dest, flags);
        d.x.a(object.getDishGroupUid(), dest, flags);
        d.x.a(object.getImage(), dest, flags);
        d.x.a(object.getName(), dest, flags);
        dest.writeDouble(object.getPrice());
        e.a(object.getPropertyList(), dest, flags, DISH_PROPERTY_INFO_LIST_ADAPTER);
        // Here scenarios is a List of Strings, whereas DishSkuInfo stores its scenarios as a
        // single String.
        e.a(object.getScenarios(), dest, flags, STRING_LIST_ADAPTER);
        e.a(object.getSkuList(), dest, flags, DISH_SKU_INFO_LIST_ADAPTER);
        d.x.a(object.getStatus(), dest, flags);
        d.x.a(object.getUid(), dest, flags);
        d.x.a(object.getUnit(), dest, flags);
    }

    /**
     * These adapters mirror those in PaperParcelDishBean but are separate instances, so editing
     * one class leaves the other unchanged.
     */
    static final a.a_2<DishPropertyInfo> DISH_PROPERTY_INFO_PARCELABLE_ADAPTER = new b<>(null);

    static final a.a_2<List<DishPropertyInfo>> DISH_PROPERTY_INFO_LIST_ADAPTER = new a_2<>(DISH_PROPERTY_INFO_PARCELABLE_ADAPTER);

    static final a.a_2<List<String>> STRING_LIST_ADAPTER = new a_2<>(d.x);

    /**
     * Each element adapter must stay above the list adapter that wraps it. Static fields
     * initialise top to bottom, and the list adapter receives the element adapter as a constructor
     * argument.
     */
    static final a.a_2<DishSkuInfo> DISH_SKU_INFO_PARCELABLE_ADAPTER = new b<>(null);

    static final a.a_2<List<DishSkuInfo>> DISH_SKU_INFO_LIST_ADAPTER = new a_2<>(DISH_SKU_INFO_PARCELABLE_ADAPTER);

    @NonNull
    static final Parcelable.Creator<DishInfo> CREATOR = new Parcelable.Creator<DishInfo>() {
        @Override
        public DishInfo createFromParcel(Parcel source) {
            String _category = d.x.a(source);
            String _createAt = d.x.a(source);
            String _description = d.x.a(source);
            String _displayPrice = d.x.a(source);
            String _dishGroupUid = d.x.a(source);
            String _image = d.x.a(source);
            String _name = d.x.a(source);
            double _price = source.readDouble();
            List<DishPropertyInfo> _propertyList = e.a(source, DISH_PROPERTY_INFO_LIST_ADAPTER);
            List<String> _scenarios = e.a(source, STRING_LIST_ADAPTER);
            List<DishSkuInfo> _skuList = e.a(source, DISH_SKU_INFO_LIST_ADAPTER);
            String _status = d.x.a(source);
            String _uid = d.x.a(source);
            String _unit = d.x.a(source);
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
