/*
 * Converts a BusinessHoursBean to parcel data and back. The layout is a display string, seven
 * day-of-week booleans stored as ints, a list of period time beans and a uid string. writeToParcel
 * and createFromParcel walk these ten values in the same order, and the period list uses a static
 * list adapter over an element adapter, built once when the class loads.
 */
package com.cyvonia.business.takeaway.model.info;

import paperparcel.TypeAdapter;
import paperparcel.internal.ListAdapter;
import paperparcel.internal.ParcelableAdapter;
import paperparcel.internal.StaticAdapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

final class PaperParcelBusinessHoursBean {
    static final TypeAdapter<PeriodTimesBean> PERIOD_TIMES_BEAN_PARCELABLE_ADAPTER = new ParcelableAdapter<>(null);
    static final TypeAdapter<List<PeriodTimesBean>> PERIOD_TIMES_BEAN_LIST_ADAPTER = new ListAdapter<>(PERIOD_TIMES_BEAN_PARCELABLE_ADAPTER);
    @NonNull
    static final Parcelable.Creator<BusinessHoursBean> CREATOR = new Parcelable.Creator<BusinessHoursBean>() {
        @Override
        public BusinessHoursBean createFromParcel(Parcel source) {
            String businessTimeCn = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            // The seven day flags run from Monday to Sunday, and each is an int that reads as true
            // only when it equals 1. For a schedule open only on Saturday, the writer emits 0, 0,
            // 0, 0, 0, 1, 0, and the sixth read restores hasSaturday as true.
            boolean hasMonday = source.readInt() == 1;
            boolean hasTuesday = source.readInt() == 1;
            boolean hasWednesday = source.readInt() == 1;
            boolean hasThursday = source.readInt() == 1;
            boolean hasFriday = source.readInt() == 1;
            boolean hasSaturday = source.readInt() == 1;
            boolean hasSunday = source.readInt() == 1;
            List<PeriodTimesBean> periodTimesList = PaperParcelBusinessHoursBean.PERIOD_TIMES_BEAN_LIST_ADAPTER.readFromParcel(source);
            String uid = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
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
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getBusinessTimeCn(), dest, flags);
        // The order here must match the seven reads in createFromParcel. Swapping two days on one
        // side still parses, but it moves one day's flag onto another day.
        dest.writeInt(object.getHasMonday() ? 1 : 0);
        dest.writeInt(object.getHasTuesday() ? 1 : 0);
        dest.writeInt(object.getHasWednesday() ? 1 : 0);
        dest.writeInt(object.getHasThursday() ? 1 : 0);
        dest.writeInt(object.getHasFriday() ? 1 : 0);
        dest.writeInt(object.getHasSaturday() ? 1 : 0);
        dest.writeInt(object.getHasSunday() ? 1 : 0);
        PERIOD_TIMES_BEAN_LIST_ADAPTER.writeToParcel(object.getPeriodTimesList(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getUid(), dest, flags);
    }
}
