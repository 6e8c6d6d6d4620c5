/*
 * Writes messages to Android logcat. The message parts are joined into one string, JSON-looking
 * text is pretty-printed, and output over 3400 characters is split across several log lines. Each
 * public level method goes through logFormatted, then a chunking method, then printLog, which maps
 * the level to the matching Log call. Only debug checks the enabled flag, and d and logBundle
 * reach it through debug; error, info and verbose always log.
 */
package com.cyvonia.business.uilib.util

import android.os.Bundle
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser

/** The name SpeechPlayer, KeyboardHelper and ImageLoader log through. */
typealias UtilLog = LogUtils

object LogUtils {

    /**
     * Returns the object itself, for callers that expect an instance.
     */
    val instance get() = this

    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    private var enabled: Boolean = true

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }


    /**
     * Parts are joined with " || ", so ("id", 5) becomes "id || 5". Text that starts with { or [
     * and parses as JSON is pretty-printed and logged at VERBOSE, whatever type was passed. If
     * parsing throws, the text is logged as plain text at the given type.
     */
    private fun logFormatted(type: Int, TAG: String, vararg msg: Any?) {
        var text: String
        val sb = StringBuffer("")
        for (i in msg.indices) {
            sb.append(msg[i])
            if (i < msg.size - 1) sb.append(" || ")
        }
        text = sb.toString()
        if (text.startsWith("{") || text.startsWith("[")) {
            try {
                val json = JsonParser().parse(text)
                text = gson.toJson(json)
                logJsonChunked(Log.VERBOSE, TAG, text)
            } catch (ignored: Exception) {
                logChunked(type, TAG, text)
            }

        } else {
            logChunked(type, TAG, text)
        }

    }


    fun error(tag: String, vararg msg: Any?) {

        logFormatted(Log.ERROR, tag, *msg)
    }


    fun info(tag: String, vararg msg: Any?) {
        logFormatted(Log.INFO, tag, *msg)

    }


    fun debug(tag: String, vararg msg: Any?) {
        if (!enabled) return
        logFormatted(Log.DEBUG, tag, *msg)
    }


    fun d(tag: String, vararg msg: Any?) = debug(tag, *msg)

    fun e(tag: String, vararg msg: Any?) = error(tag, *msg)


    fun verbose(tag: String, vararg msg: Any?) {
        logFormatted(Log.VERBOSE, tag, *msg)
    }


    private fun logChunked(type: Int, TAG: String, str: String) {
        val maxLogSize = 3400
        if (str.length > maxLogSize) {
            var start = 0
            while (start < str.length) {
                val end = if (start + maxLogSize < str.length) start + maxLogSize else str.length
                // Each piece is tagged with its index: 7000 characters give part 0 (0–3399), part
                // 1 (3400–6799) and part 2 (6800–6999).
                printLog(type, TAG, "multiPartLog-----" + start / maxLogSize + "  " + str.substring(start, end))
                start += maxLogSize
            }
        } else {
            printLog(type, TAG, str)
        }
    }

    private fun printLog(type: Int, TAG: String, str: String) {
        // Levels other than the five listed here are dropped without output.
        when (type) {
            Log.VERBOSE -> {
                Log.v(TAG, str)
            }
            Log.DEBUG -> {
                Log.d(TAG, str)
            }
            Log.INFO -> {
                Log.i(TAG, str)
            }
            Log.WARN -> {
                Log.w(TAG, str)
            }
            Log.ERROR -> {
                Log.e(TAG, str)
            }
            else -> Unit
        }

    }


    fun logBundle(tag: String, bundle: Bundle?) {
        if (bundle == null) return
        // Each entry goes through debug, so nothing prints while logging is disabled.
        bundle.keySet()?.forEach { key ->
            LogUtils.debug(tag, "key", key, "value", bundle.get(key));
        }
    }

    // Splits pretty-printed JSON at the last comma of each chunk
    private fun logJsonChunked(type: Int, TAG: String, str: String) {
        val maxLogSize = 3400
        if (str.length > maxLogSize) {
            var i = 0
            while (i < str.length) {
                var end: Int
                var skip: Int
                if (i + maxLogSize < str.length) {
                    end = i + maxLogSize
                    val substring = str.substring(i, end)
                    // lastIndexOf gives -1 when there is no comma, so 0 here means none, and the
                    // full 3400-character window is printed.
                    val lastCommaIndex = substring.lastIndexOf(",") + 1
                    if (lastCommaIndex == 0) {
                        printLog(type, TAG, str.substring(i, i + maxLogSize))

                        skip = maxLogSize
                    } else {
                        // The comma stays on this piece and the next piece starts right after it:
                        // a comma at 3000 prints 0–3000 and moves i to 3001.
                        printLog(type, TAG, str.substring(i, i + lastCommaIndex))

                        skip = lastCommaIndex
                    }
                } else {
                    printLog(type, TAG, str.substring(i, str.length))
                    skip = maxLogSize
                }

                i += skip
            }
        } else {
            printLog(type, TAG, str)
        }
    }
}
