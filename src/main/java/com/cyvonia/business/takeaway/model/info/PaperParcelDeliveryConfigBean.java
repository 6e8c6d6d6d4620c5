/*
 * Serialises a DeliveryConfigBean to a Parcel and back. Three doubles and a boolean flag are
 * written as primitives, then a string and a list of strings go through PaperParcel adapters.
 * CREATOR reads the same sequence and passes it to the constructor. The list step relies on
 * STRING_LIST_ADAPTER, a class-wide list adapter built once from the shared string adapter.
 */
package com.cyvonia.business.takeaway.model.info;

import paperparcel.internal.ListAdapter;
import paperparcel.internal.StaticAdapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

final class PaperParcelDeliveryConfigBean {
    private PaperParcelDeliveryConfigBean() {}

    static void writeToParcel(@NonNull DeliveryConfigBean object, @NonNull Parcel dest, int flags) {
        dest.writeDouble(object.getBasePrice());
        // The flag sits between two doubles as an int, 1 for true and 0 for false; the reader
        // turns only 1 back into true.
        dest.writeInt(object.isBindDada() ? 1 : 0);
        dest.writeDouble(object.getDeliveryDistance());
        dest.writeDouble(object.getDeliveryPrice());
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getDadaShopNum(), dest, flags);
        // The list adapter writes each element through the string adapter, so the elements come
        // back in the list's original order.
        STRING_LIST_ADAPTER.writeToParcel(object.getDeliveryPartners(), dest, flags);
    }

    /**
     * Built once and shared by both directions, so writing and reading use the same list encoding.
     */
    static final paperparcel.TypeAdapter<List<String>> STRING_LIST_ADAPTER = new ListAdapter<>(StaticAdapters.STRING_ADAPTER);

    @NonNull
    static final Parcelable.Creator<DeliveryConfigBean> CREATOR = new Parcelable.Creator<DeliveryConfigBean>() {
        @Override
        public DeliveryConfigBean createFromParcel(Parcel source) {
            double _basePrice = source.readDouble();
            boolean _bindDada = source.readInt() == 1;
            double _deliveryDistance = source.readDouble();
            double _deliveryPrice = source.readDouble();
            String _dadaShopNum = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            List<String> _deliveryPartners = STRING_LIST_ADAPTER.readFromParcel(source);
            return new DeliveryConfigBean(
                _basePrice,
                _bindDada,
                _deliveryDistance,
                _deliveryPrice,
                _dadaShopNum,
                _deliveryPartners
            );
        }

        @Override
        public DeliveryConfigBean[] newArray(int size) {
            return new DeliveryConfigBean[size];
        }
    };
}
