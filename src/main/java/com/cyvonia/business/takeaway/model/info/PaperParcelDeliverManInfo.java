/*
 * Moves a DeliverManInfo through a Parcel as four strings: the two distances, then the deliverer's
 * name and phone. writeToParcel and CREATOR share that order. Because the distances travel as
 * strings, no numeric parsing happens in either direction.
 */
package com.cyvonia.business.takeaway.model.info;

import paperparcel.internal.StaticAdapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

final class PaperParcelDeliverManInfo {
    private PaperParcelDeliverManInfo() {}

    static void writeToParcel(@NonNull DeliverManInfo object, @NonNull Parcel dest, int flags) {
        // Distances are written exactly as the bean returns them, as text, so their units and
        // format are whatever the bean holds.
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getDistance2Business(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getDistance2Customer(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getDeliverManName(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(object.getDeliverManPhone(), dest, flags);
    }

    @NonNull
    static final Parcelable.Creator<DeliverManInfo> CREATOR = new Parcelable.Creator<DeliverManInfo>() {
        @Override
        public DeliverManInfo createFromParcel(Parcel source) {
            // Read order mirrors the writes above; moving any line here shifts every later field
            // onto the wrong value.
            String _distance2Business = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String _distance2Customer = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String _deliverManName = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
            String _deliverManPhone = StaticAdapters.STRING_ADAPTER.readFromParcel(source);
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
