/*
 * Parcels a PeriodTimesBean as four ints (start hour, start minute, stop hour, stop minute) and
 * reads them back in that order into the constructor.
 */
package com.cyvonia.business.takeaway.model.info;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

final class PaperParcelPeriodTimesBean {

    @NonNull
    static final Parcelable.Creator<PeriodTimesBean> CREATOR = new Parcelable.Creator<PeriodTimesBean>() {
        @Override
        public PeriodTimesBean createFromParcel(Parcel in) {
            return new PeriodTimesBean(
                    in.readInt(),
                    in.readInt(),
                    in.readInt(),
                    in.readInt()
            );
        }

        @Override
        public PeriodTimesBean[] newArray(int size) {
            return new PeriodTimesBean[size];
        }
    };

    private PaperParcelPeriodTimesBean() {
    }

    /**
     * Sixteen bytes in all. Values are written as they are, with no range check on hours or
     * minutes.
     */
    static void writeToParcel(@NonNull PeriodTimesBean value, @NonNull Parcel dest, int flags) {
        dest.writeInt(value.getStartTimeHour());
        dest.writeInt(value.getStartTimeMinute());
        dest.writeInt(value.getStopTimeHour());
        dest.writeInt(value.getStopTimeMinute());
    }
}
