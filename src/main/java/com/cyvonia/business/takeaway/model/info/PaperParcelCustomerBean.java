/*
 * Writes a CustomerBean's six string fields into a Parcel and reads them back through CREATOR.
 * Both sides use PaperParcel's shared string adapter in the same alphabetical order: address,
 * city, district, name, phone, province. Because all six are strings, a swapped pair on one side
 * would not fail at runtime; it would quietly put, for example, the phone into the name.
 */
package com.cyvonia.business.takeaway.model.info;

import paperparcel.internal.StaticAdapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

final class PaperParcelCustomerBean {
    private PaperParcelCustomerBean() {}

    static void writeToParcel(@NonNull CustomerBean object, @NonNull Parcel dest, int flags) {
        // No null check is done here; each value goes straight to the string adapter.
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getAddress(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getCity(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getDistrict(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getName(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getPhone(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getProvince(), dest, flags);
    }

    @NonNull
    static final Parcelable.Creator<CustomerBean> CREATOR = new Parcelable.Creator<CustomerBean>() {
        @Override
        public CustomerBean createFromParcel(Parcel source) {
            // Reads must follow the write order exactly, since each read consumes the next value
            // written to the Parcel.
            String _address = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String _city = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String _district = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String _name = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String _phone = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String _province = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            return new CustomerBean(
                _address,
                _city,
                _district,
                _name,
                _phone,
                _province
            );
        }

        @Override
        public CustomerBean[] newArray(int size) {
            return new CustomerBean[size];
        }
    };
}
