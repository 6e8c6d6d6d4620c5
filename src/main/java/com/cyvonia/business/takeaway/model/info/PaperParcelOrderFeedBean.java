/*
 * Flattens an OrderFeedBean of twenty-eight values into a Parcel and rebuilds it. writeToParcel
 * emits nineteen strings, four doubles, one int, one boolean, a customer object, a dish list and a
 * transaction object in one fixed sequence. createFromParcel reads that sequence positionally into
 * the constructor. No value is tagged by name, so the parcel is readable only by code that keeps
 * this exact order. Both directions share the four static adapters, so nested objects are always
 * encoded the same way.
 */
package com.cyvonia.business.takeaway.model.info;

import paperparcel.internal.ListAdapter;
import paperparcel.internal.ParcelableAdapter;
import paperparcel.internal.StaticAdapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

final class PaperParcelOrderFeedBean {

    static final paperparcel.TypeAdapter<CustomerBean> CUSTOMER_BEAN_PARCELABLE_ADAPTER = new ParcelableAdapter<>(null);
    static final paperparcel.TypeAdapter<DishBean> DISH_BEAN_PARCELABLE_ADAPTER = new ParcelableAdapter<>(null);
    /**
     * Delegates each list element to the DishBean adapter, so that adapter must be declared on the
     * line above for this initializer to compile.
     */
    static final paperparcel.TypeAdapter<List<DishBean>> DISH_BEAN_LIST_ADAPTER = new ListAdapter<>(DISH_BEAN_PARCELABLE_ADAPTER);
    static final paperparcel.TypeAdapter<HuipayTransactionBean> HUIPAY_TRANSACTION_BEAN_PARCELABLE_ADAPTER = new ParcelableAdapter<>(null);

    @NonNull
    static final Parcelable.Creator<OrderFeedBean> CREATOR = new Parcelable.Creator<OrderFeedBean>() {
        @Override
        public OrderFeedBean createFromParcel(Parcel in) {
            // Arguments follow the constructor's parameter order, which must equal the write
            // order. For example, the first readDouble is the fourth value read and pairs with
            // getConfigFreight, the fourth value written.
            return new OrderFeedBean(
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    in.readDouble(),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    CUSTOMER_BEAN_PARCELABLE_ADAPTER.readFromParcel(in),
                    in.readInt(),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    in.readDouble(),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    DISH_BEAN_LIST_ADAPTER.readFromParcel(in),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    HUIPAY_TRANSACTION_BEAN_PARCELABLE_ADAPTER.readFromParcel(in),
                    in.readInt() == 1,
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    in.readDouble(),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    in.readDouble(),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in)
            );
        }

        @Override
        public OrderFeedBean[] newArray(int size) {
            // Lets the Parcelable machinery allocate a typed array of the requested size; every
            // slot starts out null.
            return new OrderFeedBean[size];
        }
    };

    /**
     * The class holds only static members, so nothing needs an instance of it.
     */
    private PaperParcelOrderFeedBean() {
    }

    static void writeToParcel(@NonNull OrderFeedBean value, @NonNull Parcel dest, int flags) {
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getAcceptedAt(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getClosedAt(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getCollectedAt(), dest, flags);
        // Primitive values go straight to the parcel with no adapter; this one comes back through
        // the first in.readDouble().
        dest.writeDouble(value.getConfigFreight());
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getCreatedAt(), dest, flags);
        // The nested object's whole Parcelable encoding sits inline, between the creation time
        // string and the daily number int.
        CUSTOMER_BEAN_PARCELABLE_ADAPTER.writeToParcel(value.getCustomers(), dest, flags);
        dest.writeInt(value.getDailyNumber());
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getDeliveredAt(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getDeliveryAt(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getDeliveryMan(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getDeliveryPartner(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getDeliveryPhone(), dest, flags);
        dest.writeDouble(value.getDeliveryPrice());
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getDescription(), dest, flags);
        // The dish list goes through the list adapter directly, without the Utils.writeNullable
        // marker that the menu and feed list code put around their lists.
        DISH_BEAN_LIST_ADAPTER.writeToParcel(value.getDishes(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getDmAcceptedAt(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getHuipayOrderNumber(), dest, flags);
        HUIPAY_TRANSACTION_BEAN_PARCELABLE_ADAPTER.writeToParcel(value.getHuipayTransaction(), dest, flags);
        // The boolean is stored as 1 or 0, and the reader treats only 1 as true. So true makes the
        // round trip as 1 == 1, and false as 0 == 1, which is false.
        dest.writeInt(value.isFirstPrint() ? 1 : 0);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getMemo(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getOrderAt(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getOrderHour(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getOrderNumber(), dest, flags);
        dest.writeDouble(value.getOriginalPrice());
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getSelfDeliveryAt(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getStatus(), dest, flags);
        dest.writeDouble(value.getTotalPrice());
        // This is the last value written and the final constructor argument, so a field appended
        // here must also be appended at the end of createFromParcel.
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getUpdatedAt(), dest, flags);
    }
}
