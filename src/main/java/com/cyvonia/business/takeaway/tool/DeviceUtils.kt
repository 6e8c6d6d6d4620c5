/*
 * Returns a device identifier chosen by comparing the fixed kind "phone" with the DeviceKind
 * constants: one match reads a serial stored in preferences, another reads the telephony device
 * ID, and no match returns a fixed unknown-device string.
 */
package com.cyvonia.business.takeaway.tool

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.cyvonia.business.takeaway.TakeawayApplicationLike
import com.cyvonia.business.uilib.constants.AppConstants.DeviceKind

object DeviceHelper {

    private var deviceSn by PreferenceDelegate("lkl_device_sn", "")

    /**
     * Recomputed through resolveDeviceId on every read.
     */
    val deviceId: String get() = resolveDeviceId()

    fun getVersion(): Int{
        return 1
    }

    // 当前设备类型固定为 "phone"，与各设备类型逐一比较
    fun resolveDeviceId(): String = when {
        "phone" == DeviceKind.lkl -> storedDeviceSn()
        "phone" == DeviceKind.phone || "phone" == DeviceKind.sunmi -> readDeviceId(TakeawayApplicationLike.instance.application)
        else -> "未知设备"
    }

    @SuppressLint("HardwareIds")
    private fun readDeviceId(context: Context): String {
        return try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Build.SERIAL is the fallback both when deviceId is null and when reading it throws
            // SecurityException for a missing phone-state permission.
            telephonyManager.deviceId ?: Build.SERIAL
        }catch (e:SecurityException){
            Build.SERIAL
        }
    }

    fun storedDeviceSn():String {
        return deviceSn
    }

}
