/*
 * Flattens a BusinessPayBuffTimeBean into an Android Parcel and rebuilds it, using a writer and a
 * Parcelable.Creator that share one fixed field sequence. writeToParcel emits twelve ints: end
 * hour and minute, eight day flags, then start hour and minute. CREATOR reads them back in that
 * same order and hands them to the bean's constructor. The two sides must stay in step, because a
 * Parcel carries only a read position and no field names.
 */
package com.cyvonia.business.takeaway.model.info;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

final class PaperParcelBusinessPayBuffTimeBean {
    private PaperParcelBusinessPayBuffTimeBean() {}

    static void writeToParcel(@NonNull BusinessPayBuffTimeBean object, @NonNull Parcel dest, int flags) {
        // The end time goes out before the start time, so a window of 9:30 to 22:00 is written as
        // 22, 0, then eight flag ints, then 9, 30.
        dest.writeInt(object.getEndHour());
        dest.writeInt(object.getEndMinute());
        // Each day flag is stored as an int, 1 for true and 0 for false. The flags follow the
        // alphabetical order of their names, not calendar order, and the reader keeps that same
        // order.
        dest.writeInt(object.getHasFriday() ? 1 : 0);
        dest.writeInt(object.getHasLegalHolidays() ? 1 : 0);
        dest.writeInt(object.getHasMonday() ? 1 : 0);
        dest.writeInt(object.getHasSaturday() ? 1 : 0);
        dest.writeInt(object.getHasSunday() ? 1 : 0);
        dest.writeInt(object.getHasThursday() ? 1 : 0);
        dest.writeInt(object.getHasTuesday() ? 1 : 0);
        dest.writeInt(object.getHasWednesday() ? 1 : 0);
        dest.writeInt(object.getStartHour());
        dest.writeInt(object.getStartMinute());
    }

    @NonNull
    static final Parcelable.Creator<BusinessPayBuffTimeBean> CREATOR = new Parcelable.Creator<BusinessPayBuffTimeBean>() {
        @Override
        public BusinessPayBuffTimeBean createFromParcel(Parcel source) {
            int _endHour = source.readInt();
            int _endMinute = source.readInt();
            // Only the value 1 reads as true; 0 or any other int read here becomes false.
            boolean _hasFriday = source.readInt() == 1;
            boolean _hasLegalHolidays = source.readInt() == 1;
            boolean _hasMonday = source.readInt() == 1;
            boolean _hasSaturday = source.readInt() == 1;
            boolean _hasSunday = source.readInt() == 1;
            boolean _hasThursday = source.readInt() == 1;
            boolean _hasTuesday = source.readInt() == 1;
            boolean _hasWednesday = source.readInt() == 1;
            int _startHour = source.readInt();
            int _startMinute = source.readInt();
            // Constructor arguments are passed by position, so their order must match the bean
            // constructor's parameter list.
            return new BusinessPayBuffTimeBean(
                _endHour,
                _endMinute,
                _hasFriday,
                _hasLegalHolidays,
                _hasMonday,
                _hasSaturday,
                _hasSunday,
                _hasThursday,
                _hasTuesday,
                _hasWednesday,
                _startHour,
                _startMinute
            );
        }

        @Override
        public BusinessPayBuffTimeBean[] newArray(int size) {
            return new BusinessPayBuffTimeBean[size];
        }
    };
}
