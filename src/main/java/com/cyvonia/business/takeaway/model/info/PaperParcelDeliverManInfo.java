package com.cyvonia.business.takeaway.model.info;

import a.a.d;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * Four Strings in a fixed order. Reads must follow writes one for one, or the distances and
 * contact fields shift into each other without any error.
 */
final class PaperParcelDeliverManInfo {
    private PaperParcelDeliverManInfo() {}

    static void writeToParcel(@NonNull DeliverManInfo object, @NonNull Parcel dest, int flags) {
        // Both distances travel as Strings, not numbers, just like the name and phone that follow.
        d.x.a(object.getDistance2Business(), dest, flags);
        d.x.a(object.getDistance2Customer(), dest, flags);
        d.x.a(object.getDeliverManName(), dest, flags);
        d.x.a(object.getDeliverManPhone(), dest, flags);
    }

    @NonNull
    static final Parcelable.Creator<DeliverManInfo> CREATOR = new Parcelable.Creator<DeliverManInfo>() {
        @Override
        public DeliverManInfo createFromParcel(Parcel source) {
            String _distance2Business = d.x.a(source);
            String _distance2Customer = d.x.a(source);
            String _deliverManName = d.x.a(source);
            String _deliverManPhone = d.x.a(source);
            return new DeliverManInfo(
                _distance2Business,
                _distance2Customer,
                _deliverManName,
                _deliverManPhone
            );
        }

        @Override
        public DeliverManInfo[] newArray(int size) {
            return new DeliverManInfo[size];
        }
    };
}
