package com.cyvonia.business.takeaway.model.info;

import a.a.a_2;
import a.a.d;
import a.a.e;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * Parcel codec for OrderStatsInfo, mixing list and scalar values across eleven positions.
 */
final class PaperParcelOrderStatsInfo {

    /**
     * There is one list adapter per element type, shared by both fields of that type. This keeps
     * each list field written and read the same way.
     */
    static final a.a_2<List<Integer>> INTEGER_LIST_ADAPTER = new a_2<>(e.a(d.a));
    static final a.a_2<List<Double>> DOUBLE_LIST_ADAPTER = new a_2<>(e.a(d.c));

    @NonNull
    static final Parcelable.Creator<OrderStatsInfo> CREATOR = new Parcelable.Creator<OrderStatsInfo>() {
        @Override
        public OrderStatsInfo createFromParcel(Parcel in) {
            return new OrderStatsInfo(
                    INTEGER_LIST_ADAPTER.a(in),
                    in.readInt(),
                    d.x.a(in),
                    DOUBLE_LIST_ADAPTER.a(in),
                    in.readDouble(),
                    DOUBLE_LIST_ADAPTER.a(in),
                    in.readDouble(),
                    in.readDouble(),
                    in.readDouble(),
                    INTEGER_LIST_ADAPTER.a(in),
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
        INTEGER_LIST_ADAPTER.a(value.getDealCount(), dest, flags);
        dest.writeInt(value.getDealCountIncrease());
        d.x.a(value.getInsight(), dest, flags);
        DOUBLE_LIST_ADAPTER.a(value.getReceivableAmount(), dest, flags);
        dest.writeDouble(value.getReceivableAmountIncrease());
        DOUBLE_LIST_ADAPTER.a(value.getReceivedAmount(), dest, flags);
        dest.writeDouble(value.getReceivedAmountIncrease());
        // Sum received is written before sum receivable, and the constructor call above reads them
        // by position in that same order. The two files must change together.
        dest.writeDouble(value.getSumReceivedAmount());
        dest.writeDouble(value.getSumReceivableAmount());
        INTEGER_LIST_ADAPTER.a(value.getTotalCount(), dest, flags);
        dest.writeInt(value.getTotalDealCount());
    }
}
