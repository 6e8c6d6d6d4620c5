package com.cyvonia.business.takeaway.model.info;

import a.a.a_2;
import a.a.b;
import a.a.d;
import a.a.e;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * Parcel codec for OrderFeedListInfo: the order list first, then the count.
 */
final class PaperParcelOrderFeedListInfo {

    static final a.a_2<OrderFeedBean> ORDER_FEED_BEAN_PARCELABLE_ADAPTER = new b<>(null);
    static final a.a_2<List<OrderFeedBean>> ORDER_FEED_BEAN_LIST_ADAPTER = new a_2<>(ORDER_FEED_BEAN_PARCELABLE_ADAPTER);

    @NonNull
    static final Parcelable.Creator<OrderFeedListInfo> CREATOR = new Parcelable.Creator<OrderFeedListInfo>() {
        @Override
        public OrderFeedListInfo createFromParcel(Parcel in) {
            // The read order mirrors writeToParcel. Reversing it on one side alone would read the
            // list's bytes back as the count.
            return new OrderFeedListInfo(
                    e.a(in, ORDER_FEED_BEAN_LIST_ADAPTER),
                    d.x.a(in)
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
        e.a(value.getData(), dest, flags, ORDER_FEED_BEAN_LIST_ADAPTER);
        d.x.a(value.getCount(), dest, flags);
    }
}
