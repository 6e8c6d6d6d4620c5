package com.cyvonia.business.uilib.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Формат даты принимает java pattern
 */
fun Date.formatDate(pattern: String): String {
    // Uses the default locale, so names such as months follow the device language.
    val formatter = SimpleDateFormat(pattern, Locale.getDefault())
    return formatter.format(this)
}

/** The same, called with the date as the first argument: formatDate(Date(), "yyyy-MM-dd"). */
@JvmName("formatDateOf")
fun formatDate(date: Date, pattern: String): String = date.formatDate(pattern)
