/*
 * Decides, for each edit to a text field, whether the typed or pasted text is kept (returned as
 * is) or dropped (returned as ""). This holds a field to a signed decimal amount, a plain decimal
 * or a fixed count of digits. DecimalInputFilter reads the current field text and the edit
 * position to cap integer digits, decimal digits and total length. LeadingDotFilter and
 * DigitLimitFilter each apply one narrower rule.
 */
package com.cyvonia.business.uilib.util

import android.text.InputFilter
import android.text.Spanned

object InputFilters {

    class DecimalInputFilter(
            private val allowDecimal: Boolean = true,
            private val integerDigits: Int = 7,
            private val decimalDigits: Int = 2,
            private val allowSign: Boolean = true
    ) : InputFilter {
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
            val source = (source ?: "").toString()
            val dest = (dest ?: "").toString()

            // With the defaults, 7 integer digits + 2 decimals + the dot + a sign gives a cap of
            // 11 characters.
            val maxTotalLength = integerDigits + (if (allowDecimal) decimalDigits + 1 else 0) + (if (allowSign) 1 else 0)
            // The integer digits already in the field, without a sign or currency symbol.
            val integers = dest.substringBefore(".").count { it in '0'..'9' }

            val result: CharSequence
            if (!allowDecimal && source == ".") {
                result = ""
            } else if (dest.contains(".")) {
                val dot = dest.indexOf(".") + 1
                val decimals = dest.length - dot

                // 小数位已满时，拒绝在小数点之后的输入
                val okDecimal = if (source == ".") {
                    ""
                } else if (dstart < dot && integers >= integerDigits) {
                    // 整数位已满时，拒绝在小数点之前的输入
                    ""
                } else if (decimals >= decimalDigits) {
                    // With the decimals full, any insertion at or after the dot is dropped; before
                    // the dot it still passes while the total length is under the cap.
                    if (dot <= dstart && dest.length >= dstart) {
                        ""
                    } else if (dest.length >= maxTotalLength) {
                        ""
                    } else {
                        source
                    }
                } else {
                    if (dest.length >= maxTotalLength) ""
                    else source
                }

                result = okDecimal
            } else {
                // If the integer part is full and there is no dot yet, only a dot can follow, and
                // only when decimals are allowed; anything else that is not blank passes while the
                // length differs from the cap.
                result = if (integers == integerDigits && !dest.contains(".")) {
                    if (allowDecimal && source == ".") {
                        "."
                    } else if (!allowDecimal && source == ".") {
                        ""
                    } else {
                        ""
                    }
                } else if (!source.isBlank() && dest.length != maxTotalLength) {
                    source
                } else {
                    ""
                }
            }
            // Deletions arrive with an empty source, so a result of "" for them still lets the
            // deletion through.
            return result
        }
    }

    class LeadingDotFilter(private val allowDecimal: Boolean = true) : InputFilter {
        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
            // Only a lone "." is dropped, and only when decimals are off; all other text passes
            // unchanged.
            return if (!allowDecimal && source.toString() == ".") "" else source.toString()
        }
    }

    class DigitLimitFilter(private val maxLength: Int) : InputFilter {
        private val digits = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9")

        override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence {
            return if (dest.toString().length < maxLength) {
                // An empty source counts as all digits, so deletions pass while under the limit;
                // any character outside 0–9 drops the whole insertion.
                val allDigits = (source ?: "").all { char ->
                    digits.contains(char.toString())
                }
                if (allDigits) source.toString() else ""
            } else ""
        }
    }
}
