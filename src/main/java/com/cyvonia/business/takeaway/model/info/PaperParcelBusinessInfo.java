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
 * Parcel reader and writer for BusinessInfo, with 23 fields. Each read in createFromParcel takes
 * the slot written by the matching line in writeToParcel. Adding, removing or moving a field means
 * changing both methods and the constructor call together.
 */
final class PaperParcelBusinessInfo {
    static final ValueAdapter<BusinessHoursBean> BUSINESS_HOURS_BEAN_PARCELABLE_ADAPTER = new ParcelableValueAdapter<>(null);
    static final ValueAdapter<DeliveryConfigBean> DELIVERY_CONFIG_BEAN_PARCELABLE_ADAPTER = new ParcelableValueAdapter<>(null);
    /**
     * Shared by dishCategories and the three trade-usage lists.
     */
    static final ValueAdapter<List<String>> STRING_LIST_ADAPTER = new ListValueAdapter<>(StandardAdapters.STRING);
    static final ValueAdapter<BusinessPayBuffBean> BUSINESS_PAY_BUFF_BEAN_PARCELABLE_ADAPTER = new ParcelableValueAdapter<>(null);
    static final ValueAdapter<List<BusinessPayBuffBean>> BUSINESS_PAY_BUFF_BEAN_LIST_ADAPTER = new ListValueAdapter<>(BUSINESS_PAY_BUFF_BEAN_PARCELABLE_ADAPTER);
    static final ValueAdapter<VoiceConfigBean> VOICE_CONFIG_BEAN_PARCELABLE_ADAPTER = new ParcelableValueAdapter<>(null);
    @NonNull
    static final Parcelable.Creator<BusinessInfo> CREATOR = new Parcelable.Creator<BusinessInfo>() {
        @Override
        public BusinessInfo createFromParcel(Parcel source) {
            String announcement = StandardAdapters.STRING.read(source);
            // bgEnableTakeaway sits between announcement and the business hours, apart from the
            // other flags.
            boolean bgEnableTakeaway = source.readInt() == 1;
            // Writer-side getters differ from these locals: getBusinessHours, getDeliveryConfigs
            // and getVoiceConfigs feed businessHoursBean, deliveryConfigBean and voiceConfigBean.
            BusinessHoursBean businessHoursBean = PaperParcelBusinessInfo.BUSINESS_HOURS_BEAN_PARCELABLE_ADAPTER.read(source);
            String createdAt = StandardAdapters.STRING.read(source);
            DeliveryConfigBean deliveryConfigBean = PaperParcelBusinessInfo.DELIVERY_CONFIG_BEAN_PARCELABLE_ADAPTER.read(source);
            List<String> dishCategories = PaperParcelBusinessInfo.STRING_LIST_ADAPTER.read(source);
            // These are four flags in a row, each an int where only 1 reads as true. The writer
            // takes the last one from isSingleBusiness() rather than a get-prefixed getter.
            boolean enableAutonomy = source.readInt() == 1;
            boolean enableAutoAccept = source.readInt() == 1;
            boolean enableTakeaway = source.readInt() == 1;
            boolean isSingleBusiness = source.readInt() == 1;
            // Latitude and longitude travel as strings, not numbers, and are not parsed here.
            String latitude = StandardAdapters.STRING.read(source);
            String longitude = StandardAdapters.STRING.read(source);
            String name = StandardAdapters.STRING.read(source);
            List<BusinessPayBuffBean> businessPayBuffs = PaperParcelBusinessInfo.BUSINESS_PAY_BUFF_BEAN_LIST_ADAPTER.read(source);
            String phone = StandardAdapters.STRING.read(source);
            String picUrl = StandardAdapters.STRING.read(source);
            List<String> pointsAddTradeUsages = PaperParcelBusinessInfo.STRING_LIST_ADAPTER.read(source);
            List<String> pointsExchangeTradeUsages = PaperParcelBusinessInfo.STRING_LIST_ADAPTER.read(source);
            List<String> prepayTradeUsages = PaperParcelBusinessInfo.STRING_LIST_ADAPTER.read(source);
            // printTimes is the only plain int field. It is copied as written, with no range
            // check.
            int printTimes = source.readInt();
            VoiceConfigBean voiceConfigBean = PaperParcelBusinessInfo.VOICE_CONFIG_BEAN_PARCELABLE_ADAPTER.read(source);
            String uid = StandardAdapters.STRING.read(source);
            String updatedAt = StandardAdapters.STRING.read(source);
            // Constructor argument order must match the read order above. Several neighbours share
            // a type, so a mismatch still compiles.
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
        StandardAdapters.STRING.write(object.getAnnouncement(), dest, flags);
        dest.writeInt(object.getBgEnableTakeaway() ? 1 : 0);
        BUSINESS_HOURS_BEAN_PARCELABLE_ADAPTER.write(object.getBusinessHours(), dest, flags);
        StandardAdapters.STRING.write(object.getCreatedAt(), dest, flags);
        DELIVERY_CONFIG_BEAN_PARCELABLE_ADAPTER.write(object.getDeliveryConfigs(), dest, flags);
        STRING_LIST_ADAPTER.write(object.getDishCategories(), dest, flags);
        dest.writeInt(object.getEnableAutonomy() ? 1 : 0);
        dest.writeInt(object.getEnableAutoAccept() ? 1 : 0);
        dest.writeInt(object.getEnableTakeaway() ? 1 : 0);
        dest.writeInt(object.isSingleBusiness() ? 1 : 0);
        StandardAdapters.STRING.write(object.getLatitude(), dest, flags);
        StandardAdapters.STRING.write(object.getLongitude(), dest, flags);
        StandardAdapters.STRING.write(object.getName(), dest, flags);
        BUSINESS_PAY_BUFF_BEAN_LIST_ADAPTER.write(object.getBusinessPayBuffs(), dest, flags);
        StandardAdapters.STRING.write(object.getPhone(), dest, flags);
        StandardAdapters.STRING.write(object.getPicUrl(), dest, flags);
        STRING_LIST_ADAPTER.write(object.getPointsAddTradeUsages(), dest, flags);
        STRING_LIST_ADAPTER.write(object.getPointsExchangeTradeUsages(), dest, flags);
        STRING_LIST_ADAPTER.write(object.getPrepayTradeUsages(), dest, flags);
        dest.writeInt(object.getPrintTimes());
        VOICE_CONFIG_BEAN_PARCELABLE_ADAPTER.write(object.getVoiceConfigs(), dest, flags);
        StandardAdapters.STRING.write(object.getUid(), dest, flags);
        StandardAdapters.STRING.write(object.getUpdatedAt(), dest, flags);
    }
}
