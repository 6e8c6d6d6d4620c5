/*
 * Holds a push message's title, text and optional voice, filled by Gson from snake_case JSON keys
 * and parcelled through PaperParcel's generated code.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import paperparcel.PaperParcel

@PaperParcel
data class Notification(@SerializedName("push_text") val pushText: String,
                   @SerializedName("push_title") val pushTitle: String,
                   @SerializedName("voice") val voice: PushVoice?
                   ) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        PaperParcelNotification.writeToParcel(this, dest, flags)
    }

    companion object {
        /**
         * JvmField makes CREATOR the static field Android reads when unparcelling.
         */
        @JvmField
        val CREATOR = PaperParcelNotification.CREATOR
    }
}
