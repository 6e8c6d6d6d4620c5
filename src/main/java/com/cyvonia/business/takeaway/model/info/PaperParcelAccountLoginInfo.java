package com.cyvonia.business.takeaway.model.info;

import parcel.ValueAdapter;
import parcel.adapter.ListValueAdapter;
import parcel.adapter.ParcelableValueAdapter;
import parcel.adapter.StandardAdapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * Parcel reader and writer for AccountLoginInfo. Field order in createFromParcel must mirror
 * writeToParcel: the count, the group list, the business list, then the three strings around the
 * password flag.
 */
final class PaperParcelAccountLoginInfo {
    /**
     * These element adapters feed the list adapters below, so each list is written as a sequence
     * of parcelable entries.
     */
    static final ValueAdapter<BusinessGroupInfo> BUSINESS_GROUP_INFO_PARCELABLE_ADAPTER = new ParcelableValueAdapter<>(null);
    static final ValueAdapter<List<BusinessGroupInfo>> BUSINESS_GROUP_INFO_LIST_ADAPTER = new ListValueAdapter<>(BUSINESS_GROUP_INFO_PARCELABLE_ADAPTER);
    static final ValueAdapter<BusinessInfo> BUSINESS_INFO_PARCELABLE_ADAPTER = new ParcelableValueAdapter<>(null);
    static final ValueAdapter<List<BusinessInfo>> BUSINESS_INFO_LIST_ADAPTER = new ListValueAdapter<>(BUSINESS_INFO_PARCELABLE_ADAPTER);
    @NonNull
    static final Parcelable.Creator<AccountLoginInfo> CREATOR = new Parcelable.Creator<AccountLoginInfo>() {
        @Override
        public AccountLoginInfo createFromParcel(Parcel source) {
            // The count is read as a plain int before the lists. It is kept as written, not taken
            // from the list size.
            int businessGroupCount = source.readInt();
            List<BusinessGroupInfo> businessGroups = PaperParcelAccountLoginInfo.BUSINESS_GROUP_INFO_LIST_ADAPTER.read(source);
            List<BusinessInfo> businesses = PaperParcelAccountLoginInfo.BUSINESS_INFO_LIST_ADAPTER.read(source);
            String phoneId = StandardAdapters.STRING.read(source);
            // The boolean travels as an int. It is written as 1 or 0, and any value other than 1
            // reads back as false.
            boolean initPassword = source.readInt() == 1;
            String hawkKey = StandardAdapters.STRING.read(source);
            String jwtToken = StandardAdapters.STRING.read(source);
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
        dest.writeInt(object.getBusinessGroupCount());
        BUSINESS_GROUP_INFO_LIST_ADAPTER.write(object.getBusinessGroups(), dest, flags);
        BUSINESS_INFO_LIST_ADAPTER.write(object.getBusinesses(), dest, flags);
        StandardAdapters.STRING.write(object.getPhoneId(), dest, flags);
        dest.writeInt(object.getInitPassword() ? 1 : 0);
        StandardAdapters.STRING.write(object.getHawkKey(), dest, flags);
        StandardAdapters.STRING.write(object.getJwtToken(), dest, flags);
    }
}
