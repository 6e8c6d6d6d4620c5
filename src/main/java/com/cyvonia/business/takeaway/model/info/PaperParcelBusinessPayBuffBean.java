/*
 * Converts a BusinessPayBuffBean to parcel data and back as eleven values: two doubles, eight
 * strings and one nested pay buff time object. writeToParcel emits them and createFromParcel reads
 * them in the same order, then passes them to the constructor. The nested time object goes through
 * a static adapter built once when the class loads and shared by both directions. BusinessInfo
 * carries a list of these beans.
 */
package com.cyvonia.business.takeaway.model.info;

import paperparcel.TypeAdapter;
import paperparcel.internal.ParcelableAdapter;
import paperparcel.internal.StaticAdapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

final class PaperParcelBusinessPayBuffBean {
    static final TypeAdapter<BusinessPayBuffTimeBean> BUSINESS_PAY_BUFF_TIME_BEAN_PARCELABLE_ADAPTER = new ParcelableAdapter<>(null);
    @NonNull
    static final Parcelable.Creator<BusinessPayBuffBean> CREATOR = new Parcelable.Creator<BusinessPayBuffBean>() {
        @Override
        public BusinessPayBuffBean createFromParcel(Parcel source) {
            // Amount and deductAmount are read with readDouble, matching writeDouble on the
            // writer, so no string or cent conversion happens here. A value such as 12.5 comes
            // back as 12.5.
            double amount = source.readDouble();
            String buffLimit = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            // The pay buff time is a nested object read through its own adapter, between buffLimit
            // and buffType.
            BusinessPayBuffTimeBean businessPayBuffTime = PaperParcelBusinessPayBuffBean.BUSINESS_PAY_BUFF_TIME_BEAN_PARCELABLE_ADAPTER.readFromParcel(source);
            String buffType = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String businessGroupUid = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String businessUid = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            double deductAmount = source.readDouble();
            String promotionText = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            // Eight of the eleven values are strings, so reordering any two of them on one side
            // alone would still parse but swap their contents.
            String uid = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String unavailableReason = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String validTimeCn = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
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
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getBuffLimit(), dest, flags);
        BUSINESS_PAY_BUFF_TIME_BEAN_PARCELABLE_ADAPTER.writeToParcel(object.getBusinessPayBuffTime(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getBuffType(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getBusinessGroupUid(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getBusinessUid(), dest, flags);
        dest.writeDouble(object.getDeductAmount());
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getPromotionText(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getUid(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getUnavailableReason(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getValidTimeCn(), dest, flags);
    }
}
