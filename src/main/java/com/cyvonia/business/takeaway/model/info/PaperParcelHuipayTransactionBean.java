package com.cyvonia.business.takeaway.model.info;

import a.a.b;
import a.a.d;
import a.a_2;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

final class PaperParcelHuipayTransactionBean {
    private PaperParcelHuipayTransactionBean() {}

    /**
     * Nineteen fields in a fixed order, with account first and status last. The parcel holds only
     * values, so createFromParcel must read each one with the same type at the same position.
     */
    static void writeToParcel(@NonNull HuipayTransactionBean object, @NonNull Parcel dest, int flags) {
        // account and business are nested objects, written first and third. Each one goes through
        // its own adapter declared below.
        ACCOUNT_BEAN_PARCELABLE_ADAPTER.a(object.getAccount(), dest, flags);
        dest.writeInt(object.getBonusPoints());
        BUSINESS_INFO_PARCELABLE_ADAPTER.a(object.getBusiness(), dest, flags);
        d.x.a(object.getChannel(), dest, flags);
        d.x.a(object.getCreatedAt(), dest, flags);
        // The three deduct amounts are doubles, while originalAmount and transactionAmount travel
        // as Strings. Changing any of these types means changing the write and the read together.
        dest.writeDouble(object.getDeductPayBuffAmount());
        dest.writeDouble(object.getDeductPointsAmount());
        dest.writeDouble(object.getDeductPrepayAmount());
        d.x.a(object.getErrorDetail(), dest, flags);
        // exchangePoints is an int placed between Strings. Reading it at any other position would
        // shift all of the String reads that follow.
        dest.writeInt(object.getExchangePoints());
        d.x.a(object.getOrderNumber(), dest, flags);
        d.x.a(object.getOriginalAmount(), dest, flags);
        d.x.a(object.getPayBuffConfig(), dest, flags);
        d.x.a(object.getPayBuffType(), dest, flags);
        d.x.a(object.getShortOrderNumber(), dest, flags);
        d.x.a(object.getTransactionAmount(), dest, flags);
        d.x.a(object.getTransactionTime(), dest, flags);
        d.x.a(object.getUpdatedAt(), dest, flags);
        // status is written after all the Strings and is read last.
        dest.writeInt(object.getStatus());
    }

    /**
     * There is one static adapter per nested type, shared by writeToParcel and CREATOR.
     */
    static final a_2<AccountBean> ACCOUNT_BEAN_PARCELABLE_ADAPTER = new b<AccountBean>(null);

    static final a_2<BusinessInfo> BUSINESS_INFO_PARCELABLE_ADAPTER = new b<BusinessInfo>(null);

    @NonNull
    static final Parcelable.Creator<HuipayTransactionBean> CREATOR = new Parcelable.Creator<HuipayTransactionBean>() {
        @Override
        public HuipayTransactionBean createFromParcel(Parcel source) {
            AccountBean _account = ACCOUNT_BEAN_PARCELABLE_ADAPTER.a(source);
            int _bonusPoints = source.readInt();
            BusinessInfo _business = BUSINESS_INFO_PARCELABLE_ADAPTER.a(source);
            String _channel = d.x.a(source);
            String _createdAt = d.x.a(source);
            double _deductPayBuffAmount = source.readDouble();
            double _deductPointsAmount = source.readDouble();
            double _deductPrepayAmount = source.readDouble();
            String _errorDetail = d.x.a(source);
            int _exchangePoints = source.readInt();
            String _orderNumber = d.x.a(source);
            String _originalAmount = d.x.a(source);
            String _payBuffConfig = d.x.a(source);
            String _payBuffType = d.x.a(source);
            String _shortOrderNumber = d.x.a(source);
            String _transactionAmount = d.x.a(source);
            String _transactionTime = d.x.a(source);
            String _updatedAt = d.x.a(source);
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
