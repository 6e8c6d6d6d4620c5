/*
 * Wraps the SensorsDataAPI analytics singleton. init creates the shared instance with a debug mode
 * and collection endpoint, and the other methods forward events, super properties, login ids and
 * profile values to that instance.
 */
package com.cyvonia.business.takeaway.tool

import android.content.Context
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException
import org.json.JSONException
import org.json.JSONObject

object SensorsTracker {
    private var serverUrl: String? = null
    private var debugMode = SensorsDataAPI.DebugMode.DEBUG_OFF

    /**
     * Debug builds use DEBUG_AND_TRACK with one endpoint, and other builds turn debugging off and
     * use a separate endpoint.
     */
    fun init(context: Context, debug: Boolean) {
        if (debug) {
            debugMode = SensorsDataAPI.DebugMode.DEBUG_AND_TRACK
            serverUrl = "https://collect.analytics.example/sa?project=default"
        } else {
            debugMode = SensorsDataAPI.DebugMode.DEBUG_OFF
            serverUrl = "https://collect.analytics.example/sa?project=production"
        }
        SensorsDataAPI.sharedInstance(context, serverUrl, debugMode)
    }

    fun track(eventName: String, properties: JSONObject) {
        // The safe call skips tracking when sharedInstance() returns null, as do the calls below.
        SensorsDataAPI.sharedInstance()?.track(eventName, properties)
    }

    fun registerSuperProperties(properties: JSONObject) {
        SensorsDataAPI.sharedInstance()?.registerSuperProperties(properties)
    }

    /**
     * Builds a one-key JSONObject, so ("city", "X") registers just that pair; a JSONException is
     * printed rather than thrown.
     */
    fun registerStringSuperProperty(property: String, value: String) {
        try {
            val properties = JSONObject()
            properties.put(property, value)
            registerSuperProperties(properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * An InvalidDataException from the SDK is printed instead of propagated.
     */
    fun login(loginId: String) {
        try {
            SensorsDataAPI.sharedInstance()?.login(loginId)
        } catch (e: InvalidDataException) {
            e.printStackTrace()
        }
    }

    fun profileSet(property: String, value: Any?) {
        SensorsDataAPI.sharedInstance()?.profileSet(property, value)
    }
}
