/*
 * Holds five strings read from a JSON object by their snake_case keys and makes them Parcelable,
 * handing the parcel writing and the CREATOR to the PaperParcel-generated
 * PaperParcelVoiceConfigBean class.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import paperparcel.PaperParcel

@PaperParcel
data class VoiceConfigBean(
        @SerializedName("deliver_exception") val deliverException: String,
        @SerializedName("network_disconnect") val networkDisconnect: String,
        @SerializedName("new_order") val newOrder: String,
        @SerializedName("overdue_order") val overdueOrder: String,
        @SerializedName("printer_disconnect") val printerDisconnect: String
) :  Parcelable {
  override fun describeContents() = 0
  override fun writeToParcel(dest: Parcel, flags : Int) = PaperParcelVoiceConfigBean.writeToParcel(this, dest, flags)
  companion object {
    // @JvmField exposes CREATOR as a static field, which is where Android looks for a Parcelable's
    // creator.
    @JvmField val CREATOR = PaperParcelVoiceConfigBean.CREATOR
  }
}
