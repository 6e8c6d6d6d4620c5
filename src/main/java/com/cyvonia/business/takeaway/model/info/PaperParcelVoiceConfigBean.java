/*
 * Converts a VoiceConfigBean to parcel data and back. It writes the bean's five string fields one
 * after another and reads them back in the same sequence.
 */
package com.cyvonia.business.takeaway.model.info;

import paperparcel.internal.StaticAdapters;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

/**
 * Parcel codec for VoiceConfigBean: its five strings, in the constructor's order.
 */
final class PaperParcelVoiceConfigBean {

    @NonNull
    static final Parcelable.Creator<VoiceConfigBean> CREATOR = new Parcelable.Creator<VoiceConfigBean>() {
        @Override
        public VoiceConfigBean createFromParcel(Parcel in) {
            // Reads are positional: the first string read becomes the first constructor argument.
            // The order here must therefore match writeToParcel exactly.
            return new VoiceConfigBean(
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in),
                    StaticAdapters.STRING_ADAPTER.readFromParcel(in)
            );
        }

        @Override
        public VoiceConfigBean[] newArray(int size) {
            // Makes an array of nulls with the requested length.
            return new VoiceConfigBean[size];
        }
    };

    /**
     * Holds only static members, so no instance is ever created.
     */
    private PaperParcelVoiceConfigBean() {
    }

    /**
     * Writes deliverException, networkDisconnect, newOrder, overdueOrder and printerDisconnect, in
     * that order. Adding or reordering a field means changing createFromParcel the same way.
     */
    static void writeToParcel(@NonNull VoiceConfigBean value, @NonNull Parcel dest, int flags) {
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getDeliverException(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getNetworkDisconnect(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getNewOrder(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getOverdueOrder(), dest, flags);
        StaticAdapters.STRING_ADAPTER.writeToParcel(value.getPrinterDisconnect(), dest, flags);
    }
}
