/*
 * String extensions for checking phone numbers, slicing fixed-position date-time text, parsing
 * timestamps, Base64, repeating and padding; StringHelper and a top-level formatShortDateTime
 * forward to them for callers passing text as an argument.
 */
package com.cyvonia.business.uilib.util

import android.util.Base64
import java.sql.Timestamp
import java.util.regex.Pattern

fun String.isMobileNumber(): Boolean =
    this.matches(Pattern.compile("^1\\d{10}$").toRegex())

fun String.isMobilePrefix(): Boolean =
    this.length <= 11 && this.startsWith("1")

fun String.removeDots(): String =
    this.replace("\\.".toRegex(), "")

/**
 * Relies on fixed positions: "yyyy-MM-ddTHH:mm:ss.SSS" becomes "yyyy-MM-dd HH:mm:ss"; shorter text
 * comes back unchanged.
 */
fun String.toDateTimeString(): String = if (length >= 19)
    substring(0, 19).replace("T", " ")
else
    this

fun String.extractHourMinute() = if (length >= 16)
    substring(11, 16)
else
    this

fun String.formatShortDateTime(): String = if (length >= 16)
    substring(5, 16).replace("T", " ")
else
    this

fun String.getElapsedMillis(): Long {
    if (this.length < 26) {
        RuntimeException("字符串格式错误")
    }
    return System.currentTimeMillis() - parseTimestamp()
}

fun String.parseTimestamp(): Long {
    // Timestamp.valueOf expects "yyyy-mm-dd hh:mm:ss[.f...]", so the T separator becomes a space
    // first; text that doesn't fit that form after the zeros are appended throws
    // IllegalArgumentException.
    val ts = Timestamp.valueOf(this.replace("T", " ") + "000")
    return ts.time
}

fun String.isPhoneNumber() =
    this.matches("^[0][1-9]{2,3}-[0-9]{5,10}$|^[1-9][0-9]{4,8}$|^(1[3-9]\\d{9})$".toRegex())

fun String.isNumeric() =
    this.matches("^\\d+\\.?\\d*$".toRegex())

fun String.base64Encode() =
    String(Base64.encode(this.toByteArray(), Base64.CRLF)).trim()

fun String.base64Decode() =
    String(Base64.decode(this.toByteArray(), Base64.CRLF)).trim()

fun String.repeat(times: Int) =
    when {
        times < 1 -> ""
        times == 1 -> this
        else -> (1..times).joinToString("") { this }
    }

fun String.isParsableDouble() =
    try {
        toDouble()
        true
    } catch (e: Exception) {
        false
    }


fun String.padString(length: Int, fillBy: String, position: String): String {
    val s = this
    val diff = length - s.length
    // 原始字符串的长度不超过需要补齐的长度才会补齐
    return if (diff >= 0) {
        // "7".padString(3, "0", "FILL_LEFT") gives diff 2 and "007"; any other position returns
        // the text unchanged, and a multi-character fillBy is repeated diff times, so the result
        // can exceed length.
        when (position) {
            "FILL_RIGHT" -> s + fillBy.repeat(diff)
            "FILL_LEFT" -> fillBy.repeat(diff) + s
            else -> s
        }
    } else {
        s
    }
}

/** The same, called with the text as the argument: formatShortDateTime(createdAt). */
@JvmName("formatShortDateTimeOf")
fun formatShortDateTime(s: String): String = s.formatShortDateTime()

/**
 * The helpers above as members, the way callers reach them: StringHelper.removeDots(s).
 */
object StringHelper {
    fun isMobileNumber(s: String) = s.isMobileNumber()
    fun isMobilePrefix(s: String) = s.isMobilePrefix()
    fun removeDots(s: String) = s.removeDots()
    fun extractHourMinute(s: String) = s.extractHourMinute()
    fun formatShortDateTime(s: String) = s.formatShortDateTime()
    fun getElapsedMillis(s: String) = s.getElapsedMillis()
    fun elapsedMillis(s: String) = s.getElapsedMillis()
    fun parseTimestamp(s: String) = s.parseTimestamp()
    fun toTimeMillis(s: String) = s.parseTimestamp()
    fun base64Encode(s: String) = s.base64Encode()
    fun base64Decode(s: String) = s.base64Decode()
}
