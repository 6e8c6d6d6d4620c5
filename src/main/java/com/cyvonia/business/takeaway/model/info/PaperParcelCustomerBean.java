package com.cyvonia.business.takeaway.model.info;

import a.a.d;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * The six customer Strings are written in field-name order and read back in the same order. All of
 * them are Strings, so swapping two lines on one side only would silently swap values, for example
 * city and district, without any error.
 */
final class PaperParcelCustomerBean {
    private PaperParcelCustomerBean() {}

    static void writeToParcel(@NonNull CustomerBean object, @NonNull Parcel dest, int flags) {
        d.x.a(object.getAddress(), dest, flags);
        d.x.a(object.getCity(), dest, flags);
        d.x.a(object.getDistrict(), dest, flags);
        d.x.a(object.getName(), dest, flags);
        d.x.a(object.getPhone(), dest, flags);
        d.x.a(object.getProvince(), dest, flags);
    }

    @NonNull
    static final Parcelable.Creator<CustomerBean> CREATOR = new Parcelable.Creator<CustomerBean>() {
        @Override
        public CustomerBean createFromParcel(Parcel source) {
            String _address = d.x.a(source);
            String _city = d.x.a(source);
            String _district = d.x.a(source);
            String _name = d.x.a(source);
            String _phone = d.x.a(source);
            String _province = d.x.a(source);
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
