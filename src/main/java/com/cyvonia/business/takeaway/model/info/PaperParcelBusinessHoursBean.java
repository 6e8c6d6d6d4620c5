package com.cyvonia.business.takeaway.model.info;

import parcel.ValueAdapter;
import parcel.adapter.ListValueAdapter;
import parcel.adapter.ParcelableValueAdapter;
import parcel.adapter.StandardAdapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * Parcel reader and writer for BusinessHoursBean: a string, seven day flags, the period list and
 * the uid.
 */
final class PaperParcelBusinessHoursBean {
    static final ValueAdapter<PeriodTimesBean> PERIOD_TIMES_BEAN_PARCELABLE_ADAPTER = new ParcelableValueAdapter<>(null);
    static final ValueAdapter<List<PeriodTimesBean>> PERIOD_TIMES_BEAN_LIST_ADAPTER = new ListValueAdapter<>(PERIOD_TIMES_BEAN_PARCELABLE_ADAPTER);
    @NonNull
    static final Parcelable.Creator<BusinessHoursBean> CREATOR = new Parcelable.Creator<BusinessHoursBean>() {
        @Override
        public BusinessHoursBean createFromParcel(Parcel source) {
            String businessTimeCn = StandardAdapters.STRING.read(source);
            // Day flags run Monday to Sunday, one int each: 1 for true, 0 for false, and any other
            // value reads as false. Their order must match the writer exactly, since seven
            // identical ints give no check on position.
            boolean hasMonday = source.readInt() == 1;
            boolean hasTuesday = source.readInt() == 1;
            boolean hasWednesday = source.readInt() == 1;
            boolean hasThursday = source.readInt() == 1;
            boolean hasFriday = source.readInt() == 1;
            boolean hasSaturday = source.readInt() == 1;
            boolean hasSunday = source.readInt() == 1;
            // Period entries go through the parcelable element adapter declared above.
            List<PeriodTimesBean> periodTimesList = PaperParcelBusinessHoursBean.PERIOD_TIMES_BEAN_LIST_ADAPTER.read(source);
            String uid = StandardAdapters.STRING.read(source);
            return new BusinessHoursBean(businessTimeCn, hasMonday, hasTuesday, hasWednesday, hasThursday, hasFriday, hasSaturday, hasSunday, periodTimesList, uid);
        }

        @Override
        public BusinessHoursBean[] newArray(int size) {
            return new BusinessHoursBean[size];
        }
    };

    private PaperParcelBusinessHoursBean() {
    }

    static void writeToParcel(@NonNull BusinessHoursBean object, @NonNull Parcel dest, int flags) {
        StandardAdapters.STRING.write(object.getBusinessTimeCn(), dest, flags);
        dest.writeInt(object.getHasMonday() ? 1 : 0);
        dest.writeInt(object.getHasTuesday() ? 1 : 0);
        dest.writeInt(object.getHasWednesday() ? 1 : 0);
        dest.writeInt(object.getHasThursday() ? 1 : 0);
        dest.writeInt(object.getHasFriday() ? 1 : 0);
        dest.writeInt(object.getHasSaturday() ? 1 : 0);
        dest.writeInt(object.getHasSunday() ? 1 : 0);
        PERIOD_TIMES_BEAN_LIST_ADAPTER.write(object.getPeriodTimesList(), dest, flags);
        StandardAdapters.STRING.write(object.getUid(), dest, flags);
    }
}
