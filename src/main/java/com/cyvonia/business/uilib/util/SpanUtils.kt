/*
 * Builds styled text for TextViews, either as one span over a whole string or as spans placed over
 * pieces that are joined or found in a longer text. It also has two small string helpers. Every
 * span uses SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at a span's edges is not styled.
 */
package com.cyvonia.business.uilib.util

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan

object SpanUtils {
    @JvmStatic
    fun relativeSizeText(relativeSize: Float, string: String): SpannableString {
        val spannable = SpannableString(string)
        spannable.setSpan(RelativeSizeSpan(relativeSize), 0, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    @JvmStatic
    fun buildSpannedText(texts: Array<String>, sizes : IntArray?, colors: IntArray?) : SpannableString {
        val full = StringBuilder()
        texts.forEach { full.append(it) }

        val spannable = SpannableString(full.toString())

        var offset = 0 //pos

        texts.forEachIndexed { i, text ->
            val size = text.length

            if (sizes != null) {
                if (sizes[i] != 0) {
                    spannable.setSpan(AbsoluteSizeSpan(sizes[i]), offset, offset + size, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }

            if (colors != null) {
                if (colors[i] != 0) {
                    spannable.setSpan(ForegroundColorSpan(colors[i]), offset, offset + size, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            offset = size + offset
        }
        return spannable
    }

    /**
     * Each substring is searched for after the end of the last one found, so the substrings must
     * appear in order. One that is not found is skipped, and the search point stays where it was.
     */
    fun colorSubstrings(fullText: String, texts: Array<String>, colors: IntArray): SpannableString {
        val spannable = SpannableString(fullText)

       var searchStart = 0
        texts.forEachIndexed { i, subString ->
            val pos = fullText.indexOf(subString, searchStart)
            val size = subString.length

            if (pos != -1) {
                searchStart = pos + size
                if (colors[i] != 0) {
                    spannable.setSpan(ForegroundColorSpan(colors[i]), pos, pos + size, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }

        return spannable
    }

    /**
     * Swaps each half-width yen sign for the full-width one.
     */
    fun toFullWidthYen(str: String): String {
        return Regex("¥").replace(str, "￥")
    }

    fun generateRandomString(len: Int) : String {
        val chars = "1234567890abcdefghijkmnopqrstuvwxyz_ABCDEFGHIJKLMNOPQRSTUVWXYZ"

        val buffer = StringBuffer()

        (0..len-1).toList().forEach {
            // Math.random stays below 1, so the index stays below chars.length. A len of 0 or less
            // gives an empty string.
            val index = kotlin.math.floor(Math.random() * chars.length).toInt()

            buffer.append(chars[index])
        }
        return buffer.toString()
    }
}

/** SpanUtils.buildSpannedText, imported on its own. */
fun buildSpannedText(texts: Array<String>, sizes: IntArray?, colors: IntArray?): SpannableString =
        SpanUtils.buildSpannedText(texts, sizes, colors)
