/*
 * Starts the first of several intents that an installed activity can resolve, falling back to a
 * default intent, and builds the app-details settings screen and the dialer on top of that.
 */
package com.cyvonia.business.uilib.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object IntentHelper {
    /**
     * 启动能找到的第一个Intent，否则使用默认的
     */
    fun startFirstAvailable(context: Context?,  defaultIntent: Intent, vararg intents: Intent) {
        // A null context starts nothing, not even the default intent.
        if (context == null) return
        // Intents are tried in argument order; the first one that resolves is started and the
        // method returns without touching defaultIntent.
        intents.forEach { intent ->
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
                return
            }
        }
        context.startActivity(defaultIntent)
    }

    /**
     * Opens the details screen for the package named by a package: URI, or the general system
     * settings when that screen can't be resolved.
     */
    fun openAppSettings(context: Context?, packageName: String) {
        val detailsIntent = Intent()
        detailsIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        val uri = Uri.fromParts("package", packageName, null)
        detailsIntent.data = uri
        IntentHelper.startFirstAvailable(
                context,
                Intent(Settings.ACTION_SETTINGS),
                detailsIntent
        )
    }

    /**
     * 拨打电话
     */
    fun dial(context: Context, phone: String) {
        val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        // NEW_TASK lets the dialer start from a non-activity context such as the application
        // context.
        dialIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(dialIntent)
    }
}
