/*
 * Serializes an OrderStatsInfo of eleven values into a Parcel: two integer lists, two double
 * lists, a string and six int and double scalars. They are interleaved in one fixed order, which
 * createFromParcel reads back positionally. Each list adapter serves two list fields of its
 * element type, in both directions.
 */
package com.cyvonia.business.takeaway.model.info;

import paperparcel.internal.ListAdapter;
import paperparcel.internal.StaticAdapters;
import paperparcel.internal.Utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

final class PaperParcelOrderStatsInfo {

    /**
     * Boxed Integer elements go through a null-safe copy of the static integer adapter, and the
     * list adapter applies it to each element.
     */
    static final paperparcel.TypeAdapter<List<Integer>> INTEGER_LIST_ADAPTER = new ListAdapter<>(Utils.nullSafeClone(StaticAdapters.INTEGER_ADAPTER));
    /**
     * Works the same way for Double elements; it is used for both the receivable and the received
     * amount series.
     */
    static final paperparcel.TypeAdapter<List<Double>> DOUBLE_LIST_ADAPTER = new ListAdapter<>(Utils.nullSafeClone(StaticAdapters.DOUBLE_ADAPTER));

    @NonNull
    static final Parcelable.Creator<OrderStatsInfo> CREATOR = new Parcelable.Creator<OrderStatsInfo>() {
        @Override
        public OrderStatsInfo createFromParcel(Parcel in) {
            // The two DOUBLE_LIST_ADAPTER reads fill different constructor slots: the first pairs
            // with getReceivableAmount, the second with getReceivedAmount. Swapping the writes
            // would silently swap the two series.
            return new OrderStatsInfo(
                    INTEGER_LIST_ADAPTER.readFromParcel(in),
                    in.readInt(),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    DOUBLE_LIST_ADAPTER.readFromParcel(in),
                    in.readDouble(),
                    DOUBLE_LIST_ADAPTER.readFromParcel(in),
                    in.readDouble(),
                    in.readDouble(),
                    in.readDouble(),
                    INTEGER_LIST_ADAPTER.readFromParcel(in),
                    in.readInt()
            );
        }

        @Override
        public OrderStatsInfo[] newArray(int size) {
            return new OrderStatsInfo[size];
        }
    };

    private PaperParcelOrderStatsInfo() {
    }

    static void writeToParcel(@NonNull OrderStatsInfo value, @NonNull Parcel dest, int flags) {
        INTEGER_LIST_ADAPTER.writeToParcel(value.getDealCount(), dest, flags);
        dest.writeInt(value.getDealCountIncrease());
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getInsight(), dest, flags);
        DOUBLE_LIST_ADAPTER.writeToParcel(value.getReceivableAmount(), dest, flags);
        dest.writeDouble(value.getReceivableAmountIncrease());
        DOUBLE_LIST_ADAPTER.writeToParcel(value.getReceivedAmount(), dest, flags);
        dest.writeDouble(value.getReceivedAmountIncrease());
        // The received sum is written before the receivable sum, the reverse of the list fields'
        // order. The reader must keep this same reversed order.
        dest.writeDouble(value.getSumReceivedAmount());
        dest.writeDouble(value.getSumReceivableAmount());
        INTEGER_LIST_ADAPTER.writeToParcel(value.getTotalCount(), dest, flags);
        dest.writeInt(value.getTotalDealCount());
    }
}
