/*
 * Converts an AccountBean to parcel data and back. writeToParcel writes five strings through the
 * shared string adapter in a fixed order: birthday, first name, last name, phone and uid.
 * CREATOR's createFromParcel reads them back in that same order and passes them to the AccountBean
 * constructor. The two halves share no state and agree only on this order, so any field that is
 * added, dropped or moved must change in both.
 */
package com.cyvonia.business.takeaway.model.info;

import paperparcel.internal.StaticAdapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

final class PaperParcelAccountBean {
    @NonNull
    static final Parcelable.Creator<AccountBean> CREATOR = new Parcelable.Creator<AccountBean>() {
        @Override
        public AccountBean createFromParcel(Parcel source) {
            String birthday = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String firstName = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String lastName = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String phone = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String uid = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            return new AccountBean(birthday, firstName, lastName, phone, uid);
        }

        @Override
        public AccountBean[] newArray(int size) {
            return new AccountBean[size];
        }
    };

    /**
     * Private so that no instance is ever made; the class only holds its static members.
     */
    private PaperParcelAccountBean() {
    }

    static void writeToParcel(@NonNull AccountBean object, @NonNull Parcel dest, int flags) {
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getBirthday(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getFirstName(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getLastName(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getPhone(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getUid(), dest, flags);
    }
}
