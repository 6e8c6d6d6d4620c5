package com.cyvonia.business.takeaway.model.info;

import a.a.a_2;
import a.a.b;
import a.a.d;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * Parcel codec for OrderFeedBean, the widest layout here with 28 values. Each read in
 * createFromParcel must match the write at the same position in writeToParcel. One skipped or
 * moved value shifts every later read onto the wrong bytes.
 */
final class PaperParcelOrderFeedBean {

    static final a.a_2<CustomerBean> CUSTOMER_BEAN_PARCELABLE_ADAPTER = new b<>(null);
    static final a.a_2<DishBean> DISH_BEAN_PARCELABLE_ADAPTER = new b<>(null);
    static final a.a_2<List<DishBean>> DISH_BEAN_LIST_ADAPTER = new a_2<>(DISH_BEAN_PARCELABLE_ADAPTER);
    static final a.a_2<HuipayTransactionBean> HUIPAY_TRANSACTION_BEAN_PARCELABLE_ADAPTER = new b<>(null);

    @NonNull
    static final Parcelable.Creator<OrderFeedBean> CREATOR = new Parcelable.Creator<OrderFeedBean>() {
        @Override
        public OrderFeedBean createFromParcel(Parcel in) {
            // Arguments are positional. They must follow the constructor's parameter order as well
            // as the write order below.
            return new OrderFeedBean(
                    d.x.a(in),
                    d.x.a(in),
                    d.x.a(in),
                    in.readDouble(),
                    d.x.a(in),
                    CUSTOMER_BEAN_PARCELABLE_ADAPTER.a(in),
                    in.readInt(),
                    d.x.a(in),
                    d.x.a(in),
                    d.x.a(in),
                    d.x.a(in),
                    d.x.a(in),
                    in.readDouble(),
                    d.x.a(in),
                    DISH_BEAN_LIST_ADAPTER.a(in),
                    d.x.a(in),
                    d.x.a(in),
                    HUIPAY_TRANSACTION_BEAN_PARCELABLE_ADAPTER.a(in),
                    in.readInt() == 1,
                    d.x.a(in),
                    d.x.a(in),
                    d.x.a(in),
                    d.x.a(in),
                    in.readDouble(),
                    d.x.a(in),
                    d.x.a(in),
                    in.readDouble(),
                    d.x.a(in)
            );
        }

        @Override
        public OrderFeedBean[] newArray(int size) {
            return new OrderFeedBean[size];
        }
    };

    private PaperParcelOrderFeedBean() {
    }

    /**
     * Widths are mixed, with four doubles and two ints among the other values. An extra or missing
     * write misaligns everything after it, including the int and double slots.
     */
    static void writeToParcel(@NonNull OrderFeedBean value, @NonNull Parcel dest, int flags) {
        d.x.a(value.getAcceptedAt(), dest, flags);
        d.x.a(value.getClosedAt(), dest, flags);
        d.x.a(value.getCollectedAt(), dest, flags);
        dest.writeDouble(value.getConfigFreight());
        d.x.a(value.getCreatedAt(), dest, flags);
        CUSTOMER_BEAN_PARCELABLE_ADAPTER.a(value.getCustomers(), dest, flags);
        dest.writeInt(value.getDailyNumber());
        d.x.a(value.getDeliveredAt(), dest, flags);
        d.x.a(value.getDeliveryAt(), dest, flags);
        d.x.a(value.getDeliveryMan(), dest, flags);
        d.x.a(value.getDeliveryPartner(), dest, flags);
        d.x.a(value.getDeliveryPhone(), dest, flags);
        dest.writeDouble(value.getDeliveryPrice());
        d.x.a(value.getDescription(), dest, flags);
        DISH_BEAN_LIST_ADAPTER.a(value.getDishes(), dest, flags);
        d.x.a(value.getDmAcceptedAt(), dest, flags);
        d.x.a(value.getHuipayOrderNumber(), dest, flags);
        HUIPAY_TRANSACTION_BEAN_PARCELABLE_ADAPTER.a(value.getHuipayTransaction(), dest, flags);
        // The boolean is stored as an int. The reader treats only 1 as true, so any other value
        // comes back false.
        dest.writeInt(value.isFirstPrint() ? 1 : 0);
        d.x.a(value.getMemo(), dest, flags);
        d.x.a(value.getOrderAt(), dest, flags);
        d.x.a(value.getOrderHour(), dest, flags);
        d.x.a(value.getOrderNumber(), dest, flags);
        dest.writeDouble(value.getOriginalPrice());
        d.x.a(value.getSelfDeliveryAt(), dest, flags);
        d.x.a(value.getStatus(), dest, flags);
        dest.writeDouble(value.getTotalPrice());
        d.x.a(value.getUpdatedAt(), dest, flags);
    }
}
