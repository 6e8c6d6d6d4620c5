/*
 * Converts a BusinessGroupConfigInfo to parcel data and back as eleven values: strings, a nested
 * delivery config object, four string lists and two booleans stored as ints. writeToParcel emits
 * them and createFromParcel reads them in the same order, then passes them to the constructor.
 * Both directions share the static adapters built when the class loads. A Parcel carries no field
 * names, so the order of the steps is the entire format.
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

final class PaperParcelBusinessGroupConfigInfo {
    static final TypeAdapter<DeliveryConfigBean> DELIVERY_CONFIG_BEAN_PARCELABLE_ADAPTER = new ParcelableAdapter<>(null);
    /**
     * This one string list adapter serves all four string list fields, for both reading and
     * writing.
     */
    static final TypeAdapter<List<String>> STRING_LIST_ADAPTER = new ListAdapter<>(StaticAdapters.STRING_ADAPTER);
    @NonNull
    static final Parcelable.Creator<BusinessGroupConfigInfo> CREATOR = new Parcelable.Creator<BusinessGroupConfigInfo>() {
        @Override
        public BusinessGroupConfigInfo createFromParcel(Parcel source) {
            String createdAt = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            // Matches the writer's second step, which takes the value from getDeliveryConfigs. The
            // getter name and the local name differ; only the position ties them together.
            DeliveryConfigBean deliveryConfigBean = PaperParcelBusinessGroupConfigInfo.DELIVERY_CONFIG_BEAN_PARCELABLE_ADAPTER.readFromParcel(source);
            List<String> dishCategories = PaperParcelBusinessGroupConfigInfo.STRING_LIST_ADAPTER.readFromParcel(source);
            boolean enableAutonomy = source.readInt() == 1;
            boolean enableTakeaway = source.readInt() == 1;
            // These three lists share one type and one adapter. If the reader and writer ever
            // listed them in different orders, the parcel would still parse, but the points-add,
            // points-exchange and prepay usages would land in each other's fields with no error.
            List<String> pointsAddTradeUsages = PaperParcelBusinessGroupConfigInfo.STRING_LIST_ADAPTER.readFromParcel(source);
            List<String> pointsExchangeTradeUsages = PaperParcelBusinessGroupConfigInfo.STRING_LIST_ADAPTER.readFromParcel(source);
            List<String> prepayTradeUsages = PaperParcelBusinessGroupConfigInfo.STRING_LIST_ADAPTER.readFromParcel(source);
            // Status, uid and updatedAt are all plain strings, so a mismatch in their order here
            // would also go unnoticed.
            String status = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String uid = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String updatedAt = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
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
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getCreatedAt(), dest, flags);
        DELIVERY_CONFIG_BEAN_PARCELABLE_ADAPTER.writeToParcel(object.getDeliveryConfigs(), dest, flags);
        STRING_LIST_ADAPTER.writeToParcel(object.getDishCategories(), dest, flags);
        dest.writeInt(object.getEnableAutonomy() ? 1 : 0);
        dest.writeInt(object.getEnableTakeaway() ? 1 : 0);
        STRING_LIST_ADAPTER.writeToParcel(object.getPointsAddTradeUsages(), dest, flags);
        STRING_LIST_ADAPTER.writeToParcel(object.getPointsExchangeTradeUsages(), dest, flags);
        STRING_LIST_ADAPTER.writeToParcel(object.getPrepayTradeUsages(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getStatus(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getUid(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getUpdatedAt(), dest, flags);
    }
}
