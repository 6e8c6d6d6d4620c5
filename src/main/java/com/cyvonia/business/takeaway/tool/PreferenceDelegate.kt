/*
 * Property delegate that reads and writes one SharedPreferences key in a private file, which is
 * opened from the application instance on first use. On reads the type of defaultValue picks the
 * typed getter, and on writes the type of the new value picks the putter. Only Long, String, Int,
 * Boolean, Float and string sets are handled; any other type throws IllegalArgumentException.
 * Writes are committed asynchronously with apply.
 */
package com.cyvonia.business.takeaway.tool

import android.annotation.SuppressLint
import android.content.Context

import com.cyvonia.business.takeaway.TakeawayApplicationLike

import kotlin.reflect.KProperty

class PreferenceDelegate<T>(private val name: String, private val defaultValue: T, private val fileName: String = "merchant_sp") {
    /**
     * Lazy, so the application instance is first reached on the first get or set, not when the
     * delegate is built.
     */
    private val prefs by lazy {
        TakeawayApplicationLike.instance.application.getSharedPreferences(fileName, Context.MODE_PRIVATE)
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = loadPreference(name, defaultValue)

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = savePreference(name, value)

    @SuppressLint("CommitPrefEdits")
    private fun savePreference(name: String, value: T) = prefs.edit().apply {
        // A null value matches no branch and throws.
        when (value) {
            is Long -> putLong(name, value)
            is String -> putString(name, value)
            is Int -> putInt(name, value)
            is Boolean -> putBoolean(name, value)
            is Float -> putFloat(name, value)
            is Set<*> -> putStringSet(name, value as Set<String>)
            else -> throw IllegalArgumentException("SharedPreferences can't be save this type")
        }
    }.apply()

    @Suppress("UNCHECKED_CAST")
    private fun loadPreference(name: String, value: T): T = with(prefs) {
        val pre: Any = when (value) {
            is Long -> getLong(name, value)
            is String -> getString(name, value)
            is Int -> getInt(name, value)
            is Boolean -> getBoolean(name, value)
            is Float -> getFloat(name, value)
            is Set<*> -> getStringSet(name, value as Set<String>)
            else -> throw IllegalArgumentException("SharedPreferences can't be get this type")
        }
        pre
    } as T
}
