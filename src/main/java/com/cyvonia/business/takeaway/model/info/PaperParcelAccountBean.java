package com.cyvonia.business.takeaway.model.info;

import parcel.adapter.StandardAdapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * Parcel reader and writer for AccountBean. createFromParcel reads the five strings in exactly the
 * order writeToParcel writes them.
 */
final class PaperParcelAccountBean {
    @NonNull
    static final Parcelable.Creator<AccountBean> CREATOR = new Parcelable.Creator<AccountBean>() {
        @Override
        public AccountBean createFromParcel(Parcel source) {
            // All fields are strings, so a reordered read raises no error and only swaps values.
            // Change the order here and in writeToParcel together.
            String birthday = StandardAdapters.STRING.read(source);
            String firstName = StandardAdapters.STRING.read(source);
            String lastName = StandardAdapters.STRING.read(source);
            String phone = StandardAdapters.STRING.read(source);
            String uid = StandardAdapters.STRING.read(source);
            return new AccountBean(birthday, firstName, lastName, phone, uid);
        }

        @Override
        public AccountBean[] newArray(int size) {
            return new AccountBean[size];
        }
    };

    /**
     * Private so the class only holds static members.
     */
    private PaperParcelAccountBean() {
    }

    static void writeToParcel(@NonNull AccountBean object, @NonNull Parcel dest, int flags) {
        StandardAdapters.STRING.write(object.getBirthday(), dest, flags);
        StandardAdapters.STRING.write(object.getFirstName(), dest, flags);
        StandardAdapters.STRING.write(object.getLastName(), dest, flags);
        StandardAdapters.STRING.write(object.getPhone(), dest, flags);
        StandardAdapters.STRING.write(object.getUid(), dest, flags);
    }
}
