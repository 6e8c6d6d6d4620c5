package com.cyvonia.business.uilib.util

import java.math.RoundingMode
import java.util.Locale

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

fun padNumber(num: Int, width: Int = 2, fillDigit: Int = 0, position: String = "FILL_LEFT"): String {
    return num.toString().padString(width, fillDigit.toString(), position)
}


fun formatWithPattern(num: Double, format : String = "%.2f"): String {
    // Always a dot for decimals, whatever the device locale: roundTo parses this text back.
    return String.format(Locale.US, format, num)
}

/**
 * The same helpers called on the amount: 2.345.roundTo().formatCurrency() gives "¥2.35".
 */
@JvmName("roundToAmount")
fun Double.roundTo(precision: Int = 2): Double = roundTo(this, precision)

@JvmName("formatAmountWithPattern")
fun Double.formatWithPattern(format: String = "%.2f"): String = formatWithPattern(this, format)

@JvmName("formatAmountAsCurrency")
fun Double.formatCurrency(): String = formatCurrency(this)

@JvmName("formatAmountAsYuan")
fun Double.formatYuan(precision: Int = 2): String = formatYuan(this, precision)

@JvmName("padNumberOf")
fun Int.padNumber(width: Int = 2): String = padNumber(this, width)

/** An amount for display, with the currency sign: 3.5 gives "¥3.50". */
fun Double.formatAmount(): String = formatCurrency(this)

/** An amount as a plain two-decimal number, the form the server takes: 3.5 gives "3.50". */
fun Double.formatMoney(): String = formatWithPattern(this)

/** An amount in yuan: 3.5 gives "3.50元". */
fun Double.yuan(): String = formatYuan(this)

/** A deduction as a positive amount, whatever sign it is stored with. */
fun toAmount(amount: Double): Double = amount.abs()

/**
 * The helpers above as members, the way callers reach them: MoneyFormatter.formatCurrency(x).
 */
object MoneyFormatter {
    fun formatCurrency(amount: Double) = amount.formatCurrency()
    fun formatWithPattern(num: Double, format: String = "%.2f") = num.formatWithPattern(format)
    fun formatAmount(amount: Double) = amount.formatAmount()
    fun roundPrice(amount: Double) = amount.roundTo()
}
