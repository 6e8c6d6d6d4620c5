/*
 * Flattens a HuipayTransactionBean and rebuilds it through CREATOR, covering nineteen fields that
 * mix nested objects, ints, doubles and strings. The account and the business are nested
 * Parcelables, each handled by one of two static adapters. The three deductions are doubles, while
 * the original amount, transaction amount and pay-buff config travel as strings. writeToParcel and
 * createFromParcel walk one fixed order that ends with status. Several neighbouring fields share a
 * type, so swapping two of them on one side would shift values without raising an error.
 */
package com.cyvonia.business.takeaway.model.info;

import paperparcel.internal.ParcelableAdapter;
import paperparcel.internal.StaticAdapters;
import paperparcel.TypeAdapter;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

final class PaperParcelHuipayTransactionBean {
    private PaperParcelHuipayTransactionBean() {}

    static void writeToParcel(@NonNull HuipayTransactionBean object, @NonNull Parcel dest, int flags) {
        // The account goes first through its parcelable adapter, so its whole nested encoding
        // comes before bonus points in the Parcel.
        ACCOUNT_BEAN_PARCELABLE_ADAPTER.writeToParcel(object.getAccount(), dest, flags);
        dest.writeInt(object.getBonusPoints());
        BUSINESS_INFO_PARCELABLE_ADAPTER.writeToParcel(object.getBusiness(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getChannel(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getCreatedAt(), dest, flags);
        // The three deduction amounts are raw doubles in a fixed order: pay buff, points, prepay.
        dest.writeDouble(object.getDeductPayBuffAmount());
        dest.writeDouble(object.getDeductPointsAmount());
        dest.writeDouble(object.getDeductPrepayAmount());
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getErrorDetail(), dest, flags);
        dest.writeInt(object.getExchangePoints());
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getOrderNumber(), dest, flags);
        // The original and transaction amounts are strings, unlike the deductions, and no
        // arithmetic between them is done here.
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getOriginalAmount(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getPayBuffConfig(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getPayBuffType(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getShortOrderNumber(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getTransactionAmount(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getTransactionTime(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getUpdatedAt(), dest, flags);
        // Status is an int written last, after updatedAt, even though the other fields follow
        // alphabetical order; the reader also takes it last.
        dest.writeInt(object.getStatus());
    }

    /**
     * Both nested-type adapters are built with a null creator and are shared by writing and
     * reading.
     */
    static final TypeAdapter<AccountBean> ACCOUNT_BEAN_PARCELABLE_ADAPTER = new ParcelableAdapter<AccountBean>(null);

    static final TypeAdapter<BusinessInfo> BUSINESS_INFO_PARCELABLE_ADAPTER = new ParcelableAdapter<BusinessInfo>(null);

    @NonNull
    static final Parcelable.Creator<HuipayTransactionBean> CREATOR = new Parcelable.Creator<HuipayTransactionBean>() {
        @Override
        public HuipayTransactionBean createFromParcel(Parcel source) {
            // Nested objects are read with the same adapters that wrote them, so AccountBean and
            // BusinessInfo must remain Parcelable.
            AccountBean _account = ACCOUNT_BEAN_PARCELABLE_ADAPTER.readFromParcel(source);
            int _bonusPoints = source.readInt();
            BusinessInfo _business = BUSINESS_INFO_PARCELABLE_ADAPTER.readFromParcel(source);
            String _channel = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String _createdAt = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            double _deductPayBuffAmount = source.readDouble();
            double _deductPointsAmount = source.readDouble();
            double _deductPrepayAmount = source.readDouble();
            String _errorDetail = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            int _exchangePoints = source.readInt();
            String _orderNumber = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String _originalAmount = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String _payBuffConfig = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String _payBuffType = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String _shortOrderNumber = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String _transactionAmount = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String _transactionTime = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String _updatedAt = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            // Status is read last, matching its write position; reading it any earlier would shift
            // every value after that point.
            int _status = source.readInt();
            return new HuipayTransactionBean(
                _account,
                _bonusPoints,
                _business,
                _channel,
                _createdAt,
                _deductPayBuffAmount,
                _deductPointsAmount,
                _deductPrepayAmount,
                _errorDetail,
                _exchangePoints,
                _orderNumber,
                _originalAmount,
                _payBuffConfig,
                _payBuffType,
                _shortOrderNumber,
                _transactionAmount,
                _transactionTime,
                _updatedAt,
                _status
            );
        }

        @Override
        public HuipayTransactionBean[] newArray(int size) {
            return new HuipayTransactionBean[size];
        }
    };
}
