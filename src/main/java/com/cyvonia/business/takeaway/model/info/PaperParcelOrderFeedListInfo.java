/*
 * Parcels an OrderFeedListInfo as a nullable list of OrderFeedBean followed by a count string, and
 * reads them back in the same two-step order.
 */
package com.cyvonia.business.takeaway.model.info;

import paperparcel.internal.ListAdapter;
import paperparcel.internal.ParcelableAdapter;
import paperparcel.internal.StaticAdapters;
import paperparcel.internal.Utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

final class PaperParcelOrderFeedListInfo {

    static final paperparcel.TypeAdapter<OrderFeedBean> ORDER_FEED_BEAN_PARCELABLE_ADAPTER = new ParcelableAdapter<>(null);
    /**
     * Hands each list element to the OrderFeedBean Parcelable adapter, so this list's bytes depend
     * on that bean's own parcel layout.
     */
    static final paperparcel.TypeAdapter<List<OrderFeedBean>> ORDER_FEED_BEAN_LIST_ADAPTER = new ListAdapter<>(ORDER_FEED_BEAN_PARCELABLE_ADAPTER);

    @NonNull
    static final Parcelable.Creator<OrderFeedListInfo> CREATOR = new Parcelable.Creator<OrderFeedListInfo>() {
        @Override
        public OrderFeedListInfo createFromParcel(Parcel in) {
            return new OrderFeedListInfo(
                    Utils.readNullable(in, ORDER_FEED_BEAN_LIST_ADAPTER),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in)
            );
        }

        @Override
        public OrderFeedListInfo[] newArray(int size) {
            return new OrderFeedListInfo[size];
        }
    };

    private PaperParcelOrderFeedListInfo() {
    }

    static void writeToParcel(@NonNull OrderFeedListInfo value, @NonNull Parcel dest, int flags) {
        // Utils.writeNullable lets getData be null. createFromParcel must call Utils.readNullable
        // first, before the count, or the count would be read out of the list's bytes.
        Utils.writeNullable(value.getData(), dest, flags, ORDER_FEED_BEAN_LIST_ADAPTER);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getCount(), dest, flags);
    }
}
