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
 * Parcel reader and writer for BusinessGroupConfigInfo. Its eleven fields are read in the same
 * order writeToParcel emits them.
 */
final class PaperParcelBusinessGroupConfigInfo {
    static final ValueAdapter<DeliveryConfigBean> DELIVERY_CONFIG_BEAN_PARCELABLE_ADAPTER = new ParcelableValueAdapter<>(null);
    /**
     * One string-list adapter is shared by the dish category list and the three trade-usage lists.
     */
    static final ValueAdapter<List<String>> STRING_LIST_ADAPTER = new ListValueAdapter<>(StandardAdapters.STRING);
    @NonNull
    static final Parcelable.Creator<BusinessGroupConfigInfo> CREATOR = new Parcelable.Creator<BusinessGroupConfigInfo>() {
        @Override
        public BusinessGroupConfigInfo createFromParcel(Parcel source) {
            String createdAt = StandardAdapters.STRING.read(source);
            // The local is named deliveryConfigBean, but the writer takes it from
            // getDeliveryConfigs(). Both refer to the same slot in the parcel.
            DeliveryConfigBean deliveryConfigBean = PaperParcelBusinessGroupConfigInfo.DELIVERY_CONFIG_BEAN_PARCELABLE_ADAPTER.read(source);
            List<String> dishCategories = PaperParcelBusinessGroupConfigInfo.STRING_LIST_ADAPTER.read(source);
            // Both flags are plain ints, so swapping enableAutonomy and enableTakeaway on one side
            // silently exchanges their values.
            boolean enableAutonomy = source.readInt() == 1;
            boolean enableTakeaway = source.readInt() == 1;
            // These three lists share one type and are kept apart only by position, so a swap is
            // not detected on read.
            List<String> pointsAddTradeUsages = PaperParcelBusinessGroupConfigInfo.STRING_LIST_ADAPTER.read(source);
            List<String> pointsExchangeTradeUsages = PaperParcelBusinessGroupConfigInfo.STRING_LIST_ADAPTER.read(source);
            List<String> prepayTradeUsages = PaperParcelBusinessGroupConfigInfo.STRING_LIST_ADAPTER.read(source);
            String status = StandardAdapters.STRING.read(source);
            String uid = StandardAdapters.STRING.read(source);
            String updatedAt = StandardAdapters.STRING.read(source);
            return new BusinessGroupConfigInfo(createdAt, deliveryConfigBean, dishCategories, enableAutonomy, enableTakeaway, pointsAddTradeUsages, pointsExchangeTradeUsages, prepayTradeUsages, status, uid, updatedAt);
        }

        @Override
        public BusinessGroupConfigInfo[] newArray(int size) {
            return new BusinessGroupConfigInfo[size];
        }
    };

    private PaperParcelBusinessGroupConfigInfo() {
    }

    static void writeToParcel(@NonNull BusinessGroupConfigInfo object, @NonNull Parcel dest, int flags) {
        StandardAdapters.STRING.write(object.getCreatedAt(), dest, flags);
        DELIVERY_CONFIG_BEAN_PARCELABLE_ADAPTER.write(object.getDeliveryConfigs(), dest, flags);
        STRING_LIST_ADAPTER.write(object.getDishCategories(), dest, flags);
        dest.writeInt(object.getEnableAutonomy() ? 1 : 0);
        dest.writeInt(object.getEnableTakeaway() ? 1 : 0);
        STRING_LIST_ADAPTER.write(object.getPointsAddTradeUsages(), dest, flags);
        STRING_LIST_ADAPTER.write(object.getPointsExchangeTradeUsages(), dest, flags);
        STRING_LIST_ADAPTER.write(object.getPrepayTradeUsages(), dest, flags);
        StandardAdapters.STRING.write(object.getStatus(), dest, flags);
        StandardAdapters.STRING.write(object.getUid(), dest, flags);
        StandardAdapters.STRING.write(object.getUpdatedAt(), dest, flags);
    }
}
