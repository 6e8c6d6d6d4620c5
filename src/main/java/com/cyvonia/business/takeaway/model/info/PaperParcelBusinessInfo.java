/*
 * Converts a BusinessInfo to parcel data and back as a sequence of 23 values. These are strings,
 * an int, booleans stored as ints, nested objects for hours, delivery config and voice config, and
 * lists of strings and of pay buff beans. writeToParcel emits them and createFromParcel reads them
 * in the same order, then passes all 23 to the BusinessInfo constructor. The six adapter fields
 * are created once when the class loads and shared by both directions. A Parcel carries no field
 * names, so the order of the two method bodies is the whole format.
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

final class PaperParcelBusinessInfo {
    /**
     * These are the adapters for the single nested objects and for list elements. The pay buff
     * element adapter sits above the list adapter that wraps it because static fields initialize
     * in declaration order.
     */
    static final TypeAdapter<BusinessHoursBean> BUSINESS_HOURS_BEAN_PARCELABLE_ADAPTER = new ParcelableAdapter<>(null);
    static final TypeAdapter<DeliveryConfigBean> DELIVERY_CONFIG_BEAN_PARCELABLE_ADAPTER = new ParcelableAdapter<>(null);
    /**
     * Shared by all four string list fields: the dish categories and the three trade usage lists.
     */
    static final TypeAdapter<List<String>> STRING_LIST_ADAPTER = new ListAdapter<>(StaticAdapters.STRING_ADAPTER);
    static final TypeAdapter<BusinessPayBuffBean> BUSINESS_PAY_BUFF_BEAN_PARCELABLE_ADAPTER = new ParcelableAdapter<>(null);
    static final TypeAdapter<List<BusinessPayBuffBean>> BUSINESS_PAY_BUFF_BEAN_LIST_ADAPTER = new ListAdapter<>(BUSINESS_PAY_BUFF_BEAN_PARCELABLE_ADAPTER);
    static final TypeAdapter<VoiceConfigBean> VOICE_CONFIG_BEAN_PARCELABLE_ADAPTER = new ParcelableAdapter<>(null);
    @NonNull
    static final Parcelable.Creator<BusinessInfo> CREATOR = new Parcelable.Creator<BusinessInfo>() {
        @Override
        public BusinessInfo createFromParcel(Parcel source) {
            String announcement = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            // A true value is written as 1; any other int reads back as false.
            boolean bgEnableTakeaway = source.readInt() == 1;
            BusinessHoursBean businessHoursBean = PaperParcelBusinessInfo.BUSINESS_HOURS_BEAN_PARCELABLE_ADAPTER.readFromParcel(source);
            String createdAt = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            DeliveryConfigBean deliveryConfigBean = PaperParcelBusinessInfo.DELIVERY_CONFIG_BEAN_PARCELABLE_ADAPTER.readFromParcel(source);
            List<String> dishCategories = PaperParcelBusinessInfo.STRING_LIST_ADAPTER.readFromParcel(source);
            // Four flags in a row: autonomy, auto accept, takeaway and single business. Since all
            // of them are ints, a pair swapped between reader and writer causes no error, only
            // wrong flags.
            boolean enableAutonomy = source.readInt() == 1;
            boolean enableAutoAccept = source.readInt() == 1;
            boolean enableTakeaway = source.readInt() == 1;
            boolean isSingleBusiness = source.readInt() == 1;
            // Latitude and longitude travel as strings, not numbers, so no parsing or rounding
            // happens here.
            String latitude = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String longitude = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String name = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            // The list adapter writes and reads each pay buff element through the element adapter
            // declared above it.
            List<BusinessPayBuffBean> businessPayBuffs = PaperParcelBusinessInfo.BUSINESS_PAY_BUFF_BEAN_LIST_ADAPTER.readFromParcel(source);
            String phone = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String picUrl = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            List<String> pointsAddTradeUsages = PaperParcelBusinessInfo.STRING_LIST_ADAPTER.readFromParcel(source);
            List<String> pointsExchangeTradeUsages = PaperParcelBusinessInfo.STRING_LIST_ADAPTER.readFromParcel(source);
            List<String> prepayTradeUsages = PaperParcelBusinessInfo.STRING_LIST_ADAPTER.readFromParcel(source);
            // The print count is a raw int, with no conversion on either side.
            int printTimes = source.readInt();
            VoiceConfigBean voiceConfigBean = PaperParcelBusinessInfo.VOICE_CONFIG_BEAN_PARCELABLE_ADAPTER.readFromParcel(source);
            String uid = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String updatedAt = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            return new BusinessInfo(announcement, bgEnableTakeaway, businessHoursBean, createdAt, deliveryConfigBean, dishCategories, enableAutonomy, enableAutoAccept, enableTakeaway, isSingleBusiness, latitude, longitude, name, businessPayBuffs, phone, picUrl, pointsAddTradeUsages, pointsExchangeTradeUsages, prepayTradeUsages, printTimes, voiceConfigBean, uid, updatedAt);
        }

        @Override
        public BusinessInfo[] newArray(int size) {
            return new BusinessInfo[size];
        }
    };

    private PaperParcelBusinessInfo() {
    }

    static void writeToParcel(@NonNull BusinessInfo object, @NonNull Parcel dest, int flags) {
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getAnnouncement(), dest, flags);
        dest.writeInt(object.getBgEnableTakeaway() ? 1 : 0);
        BUSINESS_HOURS_BEAN_PARCELABLE_ADAPTER.writeToParcel(object.getBusinessHours(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getCreatedAt(), dest, flags);
        DELIVERY_CONFIG_BEAN_PARCELABLE_ADAPTER.writeToParcel(object.getDeliveryConfigs(), dest, flags);
        STRING_LIST_ADAPTER.writeToParcel(object.getDishCategories(), dest, flags);
        dest.writeInt(object.getEnableAutonomy() ? 1 : 0);
        dest.writeInt(object.getEnableAutoAccept() ? 1 : 0);
        dest.writeInt(object.getEnableTakeaway() ? 1 : 0);
        // The single-business flag comes from isSingleBusiness() rather than a get-prefixed
        // getter, but it still fills the tenth slot, matching the tenth read.
        dest.writeInt(object.isSingleBusiness() ? 1 : 0);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getLatitude(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getLongitude(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getName(), dest, flags);
        BUSINESS_PAY_BUFF_BEAN_LIST_ADAPTER.writeToParcel(object.getBusinessPayBuffs(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getPhone(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getPicUrl(), dest, flags);
        STRING_LIST_ADAPTER.writeToParcel(object.getPointsAddTradeUsages(), dest, flags);
        STRING_LIST_ADAPTER.writeToParcel(object.getPointsExchangeTradeUsages(), dest, flags);
        STRING_LIST_ADAPTER.writeToParcel(object.getPrepayTradeUsages(), dest, flags);
        dest.writeInt(object.getPrintTimes());
        // Voice config is written just before uid and updatedAt, the last two strings, matching
        // the reader's final three steps.
        VOICE_CONFIG_BEAN_PARCELABLE_ADAPTER.writeToParcel(object.getVoiceConfigs(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getUid(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getUpdatedAt(), dest, flags);
    }
}
