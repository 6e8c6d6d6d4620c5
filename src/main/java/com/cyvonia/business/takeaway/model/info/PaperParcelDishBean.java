package com.cyvonia.business.takeaway.model.info;

import a.a.a_2;
import a.a.b;
import a.a.d;
import a.a.e;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

final class PaperParcelDishBean {
    private PaperParcelDishBean() {}

    static void writeToParcel(@NonNull DishBean object, @NonNull Parcel dest, int flags) {
        d.x.a(object.getName(), dest, flags);
        dest.writeDouble(object.getUnitPrice());
        dest.writeDouble(object.getBoxPrice());
        // number is an int between two doubles and a String. Its read sits at the same position in
        // createFromParcel.
        dest.writeInt(object.getNumber());
        d.x.a(object.getSpec(), dest, flags);
        // propertyList is written last. PaperParcelDishInfo keeps its own separate adapters for
        // the same element type, so changes here do not affect that class.
        e.a(object.getPropertyList(), dest, flags, DISH_PROPERTY_INFO_LIST_ADAPTER);
    }

    /**
     * The element adapter must stay above the list adapter below it. Static fields initialise top
     * to bottom, and this value is passed into the list adapter's constructor.
     */
    static final a.a_2<DishPropertyInfo> DISH_PROPERTY_INFO_PARCELABLE_ADAPTER = new b<>(null);

    static final a.a_2<List<DishPropertyInfo>> DISH_PROPERTY_INFO_LIST_ADAPTER = new a_2<>(DISH_PROPERTY_INFO_PARCELABLE_ADAPTER);

    @NonNull
    static final Parcelable.Creator<DishBean> CREATOR = new Parcelable.Creator<DishBean>() {
        @Override
        public DishBean createFromParcel(Parcel source) {
            String _name = d.x.a(source);
            double _unitPrice = source.readDouble();
            double _boxPrice = source.readDouble();
            int _number = source.readInt();
            String _spec = d.x.a(source);
            List<DishPropertyInfo> _propertyList = e.a(source, DISH_PROPERTY_INFO_LIST_ADAPTER);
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
