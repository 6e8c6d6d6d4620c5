package com.cyvonia.business.takeaway.model.info;

import a.a.d;
import a.a.e;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * Doubles open and close the layout: boxPrice first and unitPrice last, with realStock and four
 * Strings in between.
 */
final class PaperParcelDishSkuInfo {
    private PaperParcelDishSkuInfo() {}

    static void writeToParcel(@NonNull DishSkuInfo object, @NonNull Parcel dest, int flags) {
        dest.writeDouble(object.getBoxPrice());
        // realStock is a boxed Integer, so it goes through a different call from the int fields.
        // It must keep its position between boxPrice and spec on both sides.
        e.a(object.getRealStock(), dest, flags, d.a);
        d.x.a(object.getSpec(), dest, flags);
        d.x.a(object.getScenarios(), dest, flags);
        d.x.a(object.getStatus(), dest, flags);
        d.x.a(object.getUid(), dest, flags);
        dest.writeDouble(object.getUnitPrice());
    }

    @NonNull
    static final Parcelable.Creator<DishSkuInfo> CREATOR = new Parcelable.Creator<DishSkuInfo>() {
        @Override
        public DishSkuInfo createFromParcel(Parcel source) {
            double _boxPrice = source.readDouble();
            Integer _realStock = e.a(source, d.a);
            String _spec = d.x.a(source);
            String _scenarios = d.x.a(source);
            String _status = d.x.a(source);
            String _uid = d.x.a(source);
            double _unitPrice = source.readDouble();
            return new DishSkuInfo(
                _boxPrice,
                _realStock,
                _spec,
                _scenarios,
                _status,
                _uid,
                _unitPrice
            );
        }

        @Override
        public DishSkuInfo[] newArray(int size) {
            return new DishSkuInfo[size];
        }
    };
}
