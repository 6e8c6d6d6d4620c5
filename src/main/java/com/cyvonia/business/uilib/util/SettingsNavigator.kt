/*
 * Opens system settings screens and the app's own uninstall screen. Each open method hands
 * startFirstAvailable a specific screen to try, with the general settings screen as the fallback.
 */
package com.cyvonia.business.uilib.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object SettingsNavigator {

    @JvmStatic
    fun openNetworkSettings(context: Context) {
        val mainSettings = Intent(Settings.ACTION_SETTINGS)
        val wifiSettings = Intent(Settings.ACTION_WIFI_SETTINGS)
        startFirstAvailable(context, mainSettings, wifiSettings)
        return
    }

    @JvmStatic
    fun openDataRoamingSettings(context: Context) {
        val mainSettings = Intent(Settings.ACTION_SETTINGS)
        val roamingSettings = Intent(Settings.ACTION_DATA_ROAMING_SETTINGS)
        startFirstAvailable(context, mainSettings, roamingSettings)
        return
    }

    @JvmStatic
    fun openDateSettings(context: Context) {
        val mainSettings = Intent(Settings.ACTION_SETTINGS)
        val dateSettings = Intent(Settings.ACTION_DATE_SETTINGS)
        startFirstAvailable(context, mainSettings, dateSettings)
        return
    }

    @JvmStatic
    fun startFirstAvailable(context: Context, defaultIntent: Intent, vararg intents: Intent) {
        for (i in intents.indices) {
            if (intents[i].resolveActivity(context.packageManager) != null) {
                context.startActivity(intents[i])
                return
            }
        }
        context.startActivity(defaultIntent)
    }

    @JvmStatic
    fun uninstallApp(context: Context) {
        // A "package:" URI with this app's package name makes the delete action target this app.
        val packageUri = Uri.parse("package:" + context.packageName)
        val deleteIntent = Intent(Intent.ACTION_DELETE, packageUri)
        context.startActivity(deleteIntent)
    }
}
