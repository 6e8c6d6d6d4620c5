/*
 * Hosts the igexin push SDK inside this service by forwarding create, start, bind, destroy and
 * low-memory calls to the GTServiceManager singleton. What the service returns to the system on
 * start and bind comes from the SDK, not from the Service superclass.
 */
package com.cyvonia.business.takeaway.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.igexin.sdk.GTServiceManager
import com.cyvonia.business.uilib.util.LogUtils

class ZGTPushService : Service() {

    override fun onCreate() {
        LogUtils.debug(TAG, "-------onCreate")
        super.onCreate()
        GTServiceManager.getInstance().onCreate(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtils.debug(TAG, "--------onStartCommand ")
        super.onStartCommand(intent, flags, startId)
        // The superclass result is discarded; the SDK's return value tells the system how to treat
        // the service if it is killed.
        return GTServiceManager.getInstance().onStartCommand(this, intent, flags, startId)
    }

    override fun onBind(intent: Intent): IBinder? {
        LogUtils.debug(TAG, "---------onBind")
        return GTServiceManager.getInstance().onBind(intent)
    }

    override fun onDestroy() {
        LogUtils.debug(TAG, "--------onDestroy")
        super.onDestroy()
        // The SDK's onDestroy runs after super.onDestroy, the reverse of onCreate, where super
        // runs first.
        GTServiceManager.getInstance().onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        GTServiceManager.getInstance().onLowMemory()
    }

    companion object PushServiceCompanion {
        const val TAG = "ZGTPushService"
    }
}
