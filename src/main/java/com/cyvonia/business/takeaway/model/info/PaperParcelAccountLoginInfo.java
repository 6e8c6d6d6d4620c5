/*
 * Converts an AccountLoginInfo to parcel data and back. Both directions go through the same seven
 * values in the same order: an int count, a list of business groups, a list of businesses, the
 * phone id, a boolean stored as an int, and two strings. The adapter fields are static and built
 * once when the class loads, and the reader and writer use the same ones, so each list is read
 * with the adapter that wrote it.
 */
package com.cyvonia.business.takeaway.model.info;

import paperparcel.TypeAdapter;
import paperparcel.internal.ListAdapter;
import paperparcel.internal.ParcelableAdapter;
import paperparcel.internal.StaticAdapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

final class PaperParcelAccountLoginInfo {
    /**
     * Each element adapter is declared before the list adapter that wraps it. Static fields
     * initialize from top to bottom, so in the other order the list adapter would be handed null.
     */
    static final TypeAdapter<BusinessGroupInfo> BUSINESS_GROUP_INFO_PARCELABLE_ADAPTER = new ParcelableAdapter<>(null);
    static final TypeAdapter<List<BusinessGroupInfo>> BUSINESS_GROUP_INFO_LIST_ADAPTER = new ListAdapter<>(BUSINESS_GROUP_INFO_PARCELABLE_ADAPTER);
    static final TypeAdapter<BusinessInfo> BUSINESS_INFO_PARCELABLE_ADAPTER = new ParcelableAdapter<>(null);
    static final TypeAdapter<List<BusinessInfo>> BUSINESS_INFO_LIST_ADAPTER = new ListAdapter<>(BUSINESS_INFO_PARCELABLE_ADAPTER);
    @NonNull
    static final Parcelable.Creator<AccountLoginInfo> CREATOR = new Parcelable.Creator<AccountLoginInfo>() {
        @Override
        public AccountLoginInfo createFromParcel(Parcel source) {
            int businessGroupCount = source.readInt();
            List<BusinessGroupInfo> businessGroups = PaperParcelAccountLoginInfo.BUSINESS_GROUP_INFO_LIST_ADAPTER.readFromParcel(source);
            List<BusinessInfo> businesses = PaperParcelAccountLoginInfo.BUSINESS_INFO_LIST_ADAPTER.readFromParcel(source);
            String phoneId = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            boolean initPassword = source.readInt() == 1;
            String hawkKey = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String jwtToken = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            return new AccountLoginInfo(businessGroupCount, businessGroups, businesses, phoneId, initPassword, hawkKey, jwtToken);
        }

        @Override
        public AccountLoginInfo[] newArray(int size) {
            return new AccountLoginInfo[size];
        }
    };

    private PaperParcelAccountLoginInfo() {
    }

    static void writeToParcel(@NonNull AccountLoginInfo object, @NonNull Parcel dest, int flags) {
        // The count comes from its own getter and is not taken from the size of the business group
        // list written next, so the two values can differ.
        dest.writeInt(object.getBusinessGroupCount());
        BUSINESS_GROUP_INFO_LIST_ADAPTER.writeToParcel(object.getBusinessGroups(), dest, flags);
        BUSINESS_INFO_LIST_ADAPTER.writeToParcel(object.getBusinesses(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getPhoneId(), dest, flags);
        dest.writeInt(object.getInitPassword() ? 1 : 0);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getHawkKey(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getJwtToken(), dest, flags);
    }
}
