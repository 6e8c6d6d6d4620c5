/*
 * Parcels a DishSkuInfo with a double box price first and a double unit price last, and between
 * them a nullable Integer stock and four strings. CREATOR reads the same sequence back into the
 * constructor.
 */
package com.cyvonia.business.takeaway.model.info;

import paperparcel.internal.StaticAdapters;
import paperparcel.internal.Utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

final class PaperParcelDishSkuInfo {
    private PaperParcelDishSkuInfo() {}

    static void writeToParcel(@NonNull DishSkuInfo object, @NonNull Parcel dest, int flags) {
        dest.writeDouble(object.getBoxPrice());
        // Stock is a boxed Integer written through writeNullable, so an unknown stock stays null
        // after the round trip instead of becoming 0.
        Utils.writeNullable(object.getRealStock(), dest, flags, StaticAdapters.INTEGER_ADAPTER);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getSpec(), dest, flags);
        // Scenarios here is a single string, unlike the string list that DishInfo parcels under
        // the same name.
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getScenarios(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getStatus(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getUid(), dest, flags);
        dest.writeDouble(object.getUnitPrice());
    }

    @NonNull
    static final Parcelable.Creator<DishSkuInfo> CREATOR = new Parcelable.Creator<DishSkuInfo>() {
        @Override
        public DishSkuInfo createFromParcel(Parcel source) {
            double _boxPrice = source.readDouble();
            Integer _realStock = Utils.readNullable(source, StaticAdapters.INTEGER_ADAPTER);
            String _spec = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String _scenarios = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String _status = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String _uid = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            // Unit price is read last, matching its position at the end of writeToParcel.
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
