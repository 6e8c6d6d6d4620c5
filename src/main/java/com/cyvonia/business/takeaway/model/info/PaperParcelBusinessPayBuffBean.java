package com.cyvonia.business.takeaway.model.info;

import parcel.ValueAdapter;
import parcel.adapter.ParcelableValueAdapter;
import parcel.adapter.StandardAdapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * Parcel reader and writer for BusinessPayBuffBean: two doubles and nine other fields, in matching
 * order on both sides.
 */
final class PaperParcelBusinessPayBuffBean {
    static final ValueAdapter<BusinessPayBuffTimeBean> BUSINESS_PAY_BUFF_TIME_BEAN_PARCELABLE_ADAPTER = new ParcelableValueAdapter<>(null);
    @NonNull
    static final Parcelable.Creator<BusinessPayBuffBean> CREATOR = new Parcelable.Creator<BusinessPayBuffBean>() {
        @Override
        public BusinessPayBuffBean createFromParcel(Parcel source) {
            // amount and deductAmount are written and read as raw doubles with no rounding, so
            // fractional values round-trip exactly.
            double amount = source.readDouble();
            String buffLimit = StandardAdapters.STRING.read(source);
            // The time bean comes third, between buffLimit and buffType. Moving it on one side
            // only breaks every read that follows.
            BusinessPayBuffTimeBean businessPayBuffTime = PaperParcelBusinessPayBuffBean.BUSINESS_PAY_BUFF_TIME_BEAN_PARCELABLE_ADAPTER.read(source);
            String buffType = StandardAdapters.STRING.read(source);
            String businessGroupUid = StandardAdapters.STRING.read(source);
            String businessUid = StandardAdapters.STRING.read(source);
            double deductAmount = source.readDouble();
            // The last four strings are told apart only by position, so a misordered read goes
            // unnoticed.
            String promotionText = StandardAdapters.STRING.read(source);
            String uid = StandardAdapters.STRING.read(source);
            String unavailableReason = StandardAdapters.STRING.read(source);
            String validTimeCn = StandardAdapters.STRING.read(source);
            return new BusinessPayBuffBean(amount, buffLimit, businessPayBuffTime, buffType, businessGroupUid, businessUid, deductAmount, promotionText, uid, unavailableReason, validTimeCn);
        }

        @Override
        public BusinessPayBuffBean[] newArray(int size) {
            return new BusinessPayBuffBean[size];
        }
    };

    private PaperParcelBusinessPayBuffBean() {
    }

    static void writeToParcel(@NonNull BusinessPayBuffBean object, @NonNull Parcel dest, int flags) {
        dest.writeDouble(object.getAmount());
        StandardAdapters.STRING.write(object.getBuffLimit(), dest, flags);
        BUSINESS_PAY_BUFF_TIME_BEAN_PARCELABLE_ADAPTER.write(object.getBusinessPayBuffTime(), dest, flags);
        StandardAdapters.STRING.write(object.getBuffType(), dest, flags);
        StandardAdapters.STRING.write(object.getBusinessGroupUid(), dest, flags);
        StandardAdapters.STRING.write(object.getBusinessUid(), dest, flags);
        dest.writeDouble(object.getDeductAmount());
        StandardAdapters.STRING.write(object.getPromotionText(), dest, flags);
        StandardAdapters.STRING.write(object.getUid(), dest, flags);
        StandardAdapters.STRING.write(object.getUnavailableReason(), dest, flags);
        StandardAdapters.STRING.write(object.getValidTimeCn(), dest, flags);
    }
}
