package com.cyvonia.business.uilib.util

import java.math.RoundingMode

/**
 * The sign goes before the symbol, so -3.456 gives "-¥3.46".
 */
fun formatCurrency(amount: Double): String {
    return if (amount >= 0) {
        val str = formatWithPattern(roundTo(amount))
        "¥$str"
    } else {
        val str = formatWithPattern(roundTo(amount.abs()))
        "-¥$str"
    }
}

/**
 * Rounding and the printed decimals both follow precision, so 1.5 with precision 0 gives "2元".
 */
fun formatYuan(amount: Double, precision: Int = 2): String {
    return "${formatWithPattern(roundTo(amount, precision), "%.${precision}f")}元"
}

fun Double.abs(): Double = kotlin.math.abs(this)


fun roundTo(amount: Double, precision: Int = 2): Double {
    // The value is first formatted to four decimals and then rounded half-up, so 2.345 becomes
    // "2.3450" and then 2.35.
    val base = formatWithPattern(amount, "%.4f")
    return base.toBigDecimal()
        .setScale(precision, RoundingMode.HALF_UP)
        .toDouble()
}

fun padNumber(num: Int, width: Int = 2, padState: Int = 0, position: String = "FILL_LEFT"): String {
    return num.toString().padString(width, padState.toString(), position)
}


fun formatWithPattern(num: Double, format : String = "%.2f"): String {
    return String.format(format, num)
}
