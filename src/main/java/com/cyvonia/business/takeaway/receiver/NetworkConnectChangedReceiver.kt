/*
 * Starts ring 14 in TakeawayRingManager when connectivity is lost and stops its loop once a
 * network is connected again. The receiver is registered at runtime for CONNECTIVITY_ACTION
 * through register, and unregister must get a context it was registered with, since
 * unregisterReceiver throws for an unregistered receiver.
 */
package com.cyvonia.business.takeaway.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.cyvonia.business.takeaway.tool.TakeawayRingManager

class NetworkConnectChangedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

        if (context != null && intent?.action == ConnectivityManager.CONNECTIVITY_ACTION) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo // 为null的时候，是无网络连接
            // A null activeNetworkInfo, meaning no network, does not equal true, so it counts as
            // disconnected and starts the ring.
            val isConnected: Boolean = activeNetwork?.isConnected == true
            if (isConnected) {
                TakeawayRingManager.stopLoopRing(14)
            } else {
                TakeawayRingManager.startRing(14)
            }
        }
    }

    fun register(context: Context) {
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        context.registerReceiver(this, filter)
    }

    fun unregister(context: Context) {
        context.unregisterReceiver(this)
    }
}
