/*
 * Keeps an EditText's content in a display format by acting as its own TextWatcher. After every
 * edit, afterTextChanged picks a formatter from the registered list, and when that formatter's
 * isValid rejects the text it rewrites the field with format(unformat(text)) and moves the cursor
 * to the end. createFormatter builds formatters from a numeric type and, for some types, also
 * installs InputFilters on the field. addFormatter and setFormatter store them in the shared
 * formatters list, while formatter holds the one in use. Each nested formatter supplies isValid,
 * unformat, format and acceptsInput, and FormatterChangeListener hears when the chosen formatter
 * changes.
 */
package com.cyvonia.business.uilib.widget

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import com.cyvonia.business.uilib.constants.AppConstants
import com.cyvonia.business.uilib.util.InputFilters
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.util.StringHelper
import java.util.regex.Pattern

/**
 * 根据当前格式化器自动格式化输入内容的 EditText
 */
class AutoFormatEditText : CustomFontEditText, TextWatcher {
    /**
     * Null until setFormatter or findValidFormatter picks one; clearFormatter resets it without
     * removing it from formatters.
     */
    private var formatter: BaseFormatter? = null

    /**
     * Every formatter added through addFormatter or setFormatter, in the order added; that order
     * decides which one findValidFormatter picks when several accept the text. Null means none has
     * been added yet.
     */
    private var formatters: ArrayList<BaseFormatter>? = null

    private var formatterChangeListener: FormatterChangeListener? = null

    /**
     * With a currency formatter showing ¥12.5 this yields 12.5; without a current formatter the
     * raw text is returned.
     */
    val unformattedText: String
        get() {
            return formatter?.unformat(text.toString()) ?: text.toString()
        }

    fun setFormatterChangeListener(formatterChangeListener: FormatterChangeListener) {
        this.formatterChangeListener = formatterChangeListener
    }

    constructor(context: Context) : super(context) {
        addSelfAsWatcher()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        addSelfAsWatcher()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        addSelfAsWatcher()
    }

    /**
     * Every constructor calls this, so formatting is active from construction and callers never
     * attach the watcher themselves.
     */
    private fun addSelfAsWatcher() {
        addTextChangedListener(this)
    }

    /**
     * Appends the new formatter to formatters without making it current. An unknown type adds
     * nothing and returns null. integerDigits and decimalDigits only matter for the numeric types,
     * and decimalDigits only reaches the input filter.
     */
    fun addFormatter(formatterType:Int,name:String,integerDigits:Int = 7,decimalDigits: Int = 2): BaseFormatter? {
        if (formatters == null) {
            formatters = arrayListOf()
        }
        val newFormatter = createFormatter(formatterType, name,integerDigits, decimalDigits)
        if (newFormatter != null) {
            formatters?.add(newFormatter)
        }
        return newFormatter
    }

    /**
     * This also appends to formatters, so repeated calls grow the list. With two or more
     * registered, findValidFormatter may replace the choice made here on the next edit. An unknown
     * type sets the current formatter to null.
     */
    fun setFormatter(formatterType:Int,name:String,integerDigits:Int = 7,decimalDigits: Int = 2) {
        formatter = addFormatter(formatterType, name,integerDigits, decimalDigits)
    }

    /**
     * Branches are tested in order, so 0 and 1 are matched before the AppConstants.FormatConfig
     * values. The precision type appends its filter to the existing filters. The other numeric
     * types replace the whole filters array, dropping any filters set earlier.
     */
    private fun createFormatter(formatterType:Int, name: String,integerDigits:Int, decimalDigits: Int): BaseFormatter? {
        when (formatterType) {
            0 -> {
                return PhoneFormatter(name)
            }
            1 -> {
                return FixedLengthFormatter(4,name)
            }
            AppConstants.FormatConfig.precision -> {
                filters += InputFilters.DecimalInputFilter(integerDigits = integerDigits, decimalDigits = decimalDigits)
                return CurrencyFormatter(name, integerDigits)
            }
            AppConstants.FormatConfig.stepCount -> {
                filters = arrayOf(InputFilters.DecimalInputFilter(false, integerDigits, decimalDigits, false))
                // stripLeadingZeros = false switches DecimalFormatter to its whole-number rules,
                // with integerDigits as the length limit.
                return DecimalFormatter(name, integerDigits, stripLeadingZeros = false)
            }
            AppConstants.FormatConfig.lineCount -> {
                filters = arrayOf(InputFilters.DecimalInputFilter(allowSign = false))
                // integerDigits is not passed here, so the default maxLength of 7 applies.
                return DecimalFormatter(name)
            }
            AppConstants.FormatConfig.spanCount -> {
                filters = arrayOf(InputFilters.LeadingDotFilter(false))
                return GroupedNumberFormatter(name)
            }
            else -> {
                // An unknown type is only logged, and the caller receives null.
                LogUtils.error("AutoFormatEditText","createFormatter formatterType:$formatterType 不合法！")
                return null
            }
        }
    }

    /**
     * formatters is left intact; with exactly one registered, the next non-empty edit makes
     * findValidFormatter select it again.
     */
    fun clearFormatter() {
        formatter = null
    }

    private fun findValidFormatter(s: String) {
        val candidates = formatters ?: return
        //只有一个formatter时直接使用它,不做格式验证
        if (candidates.size == 1) {
            // A single formatter is installed only when none is current, so the listener fires at
            // most once in this case.
            if (formatter == null) {
                formatter = candidates[0]
                formatterChangeListener?.onFormatterChanged(candidates[0])
            }
            return
        }
        // The first formatter whose acceptsInput returns true wins. If none accepts, the current
        // formatter stays, possibly null. FixedLengthFormatter and GroupedNumberFormatter accept
        // any text, so anything listed after one of them is never chosen.
        for (i in 0 until candidates.size) {
            if (candidates[i].acceptsInput(s)) {
                Log.d("findValidFormatter", "" + i)
                // Identity comparison, so choosing the same instance again fires no callback.
                if (formatter !== candidates[i]) {
                    formatter = candidates[i]
                    formatterChangeListener?.onFormatterChanged(candidates[i])
                }
                return
            }
        }
    }

    /**
     * Only logs; all formatting happens in afterTextChanged.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        Log.d("TextWatcher-before", "CharSequence" + s.toString() + "||start" + start + "||count" + count + "||after" + after)
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        Log.d("TextWatcher-on", "CharSequence" + s.toString() + "||start" + start + "||before" + before + "||count" + count)
    }

    /**
     * setText inside this method notifies this watcher again with the new text. Each pass rewrites
     * only while isValid rejects the text, so a pass whose text the formatter accepts changes
     * nothing.
     */
    override fun afterTextChanged(s: Editable) {
        Log.d("TextWatcher-after", "Editable" + s.toString())
        // Elvis binds tighter than ==, so this reads (size ?: 0) == 0 and returns when the list is
        // null or empty.
        if (formatters?.size ?: 0 == 0) {
            return
        }
        if (s.isNotEmpty()) {
            findValidFormatter(s.toString())
            if(formatter != null && !formatter!!.isValid(s.toString())) {
                // With a currency formatter, typing 5 gives text without the ¥ prefix, so isValid
                // fails and the field becomes ¥5.
                setText(formatter!!.format(formatter!!.unformat(s.toString())))
                // The cursor always goes to the end, even when the edit was made in the middle.
                setSelection(text.toString().length)
            }
        } else {
            // Only a grouped number field is refilled when emptied, showing 0 with the cursor
            // after it. The next pass sees 0, which isValid accepts. Other formatters leave the
            // field empty.
            if (formatter is GroupedNumberFormatter) {
                setText("0")
                setSelection(1)
            }
        }
    }

    /**
     * Common base so formatters can be stored together and handed to listeners; it adds only name.
     */
    abstract class BaseFormatter(val name: String) : TextFormatter {

    }

    interface TextFormatter {

        fun isValid(s: String): Boolean

        fun format(s: String): String

        fun unformat(s: String): String

        /**
         * Consulted only when several formatters are registered, to pick the one that handles s.
         */
        fun acceptsInput(s: String): Boolean
    }

    class PhoneFormatter(name:String) : BaseFormatter(name) {

        override fun isValid(s: String): Boolean {
            if (s.contains(".")) {
                return false
            }

            // The separator is treated as a regular expression, and dropLastWhile removes trailing
            // empty pieces, so a trailing separator does not add a group.
            val subStrings = s.split(AppConstants.FormatConfig.separator.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // One group may hold up to three digits. With two or three groups the first must have
            // exactly three and the second at most four. The third group and counts above three
            // are not checked, so they pass.
            when (subStrings.size) {
                1 -> return subStrings[0].length <= 3
                2 -> return subStrings[0].length == 3 && subStrings[1].length <= 4
                3 -> return subStrings[0].length == 3 && subStrings[1].length <= 4
            }
            return true
        }

        override fun format(str: String): String {
            var s = str
            // The length comes from the unformatted text while substrings come from str, so str
            // must already lack separators, as afterTextChanged provides. For example, 12345678901
            // becomes 123, separator, 1234, separator, 5678.
            val length = unformat(s).length
            if (length >= 4) {
                if (length < 8) {
                    s = s.substring(0, 3) + AppConstants.FormatConfig.separator + s.substring(3, length)
                } else {
                    s = s.substring(0, 3) + AppConstants.FormatConfig.separator + s.substring(3, 7) + AppConstants.FormatConfig.separator + s.substring(7, length)
                }
            }
            return s
        }

        override fun unformat(s: String): String {
            // Removes every separator match, then passes the result through
            // StringHelper.removeDots.
            return StringHelper.removeDots(s.replace(AppConstants.FormatConfig.separator.toRegex(), ""))
        }

        override fun acceptsInput(s: String): Boolean {
            // Selected when StringHelper.isMobilePrefix accepts the unformatted text.
            return StringHelper.isMobilePrefix(unformat(s))
        }
    }

    class FixedLengthFormatter(private var groupSize: Int,name: String) : BaseFormatter(name) {

        override fun isValid(s: String): Boolean {
            if (s.contains(".")) {
                return false
            }
            val subStrings = s.split(AppConstants.FormatConfig.separator.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // Every group but the last must be exactly groupSize long, and the last may be
            // shorter. With size 4, 1234, 5678, 9 passes and 123, 4567 fails.
            for (i in subStrings.indices) {
                if (i == subStrings.size - 1) {
                    if (subStrings[i].length > groupSize) {
                        return false
                    }
                } else {
                    if (subStrings[i].length != groupSize) {
                        return false
                    }
                }
            }
            return true
        }

        override fun format(s: String): String {
            val stringBuilder = StringBuilder()
            for (i in s.indices step groupSize) {
                // The strict comparison keeps a separator off the end when the length divides
                // evenly. With size 4, 12345678 gives 1234, separator, 5678.
                if (i + groupSize < s.length) {
                    stringBuilder.append(s.substring(i, i + groupSize)).append(AppConstants.FormatConfig.separator)
                } else {
                    stringBuilder.append(s.substring(i, s.length))
                }
            }
            return stringBuilder.toString()
        }

        override fun unformat(s: String): String {
            return StringHelper.removeDots(s.replace(AppConstants.FormatConfig.separator.toRegex(), ""))
        }

        override fun acceptsInput(s: String): Boolean {
            // Accepts any text, so in a list it takes over from every formatter registered after
            // it.
            return true
        }
    }

    private class CurrencyFormatter(name:String, private val maxDigits:Int = 7) : BaseFormatter(name) {

        override fun isValid(s: String): Boolean {
            if (TextUtils.isEmpty(s)) {
                return true
            }
            // Only an optional ¥, digits, an optional dot and more digits, in that order, get past
            // this pattern.
            if (Regex("¥?[0-9]*\\.?[0-9]*").matches(s)) {
                try {
                    //必须以 ¥ 开头且不能只有 ¥
                    if (!(s.startsWith("¥") && !s.startsWith(".") && s != "¥")) {
                        return false
                    }
                    val unformatted = unformat(s)
                    // Limits apply to the unformatted text: maxDigits characters without a dot, or
                    // maxDigits plus three with one, allowing for the dot and two decimals.
                    if (!unformatted.contains(".") && unformatted.length > maxDigits) {
                        return false
                    }
                    if (unformatted.contains(".") && unformatted.length > maxDigits + 3) {
                        return false
                    }
                    // A leading zero is allowed only as 0 itself or before the dot, so ¥05 forces
                    // a rewrite to ¥5.
                    if (unformatted.startsWith("0") && unformatted != "0" && !unformatted.startsWith("0.")) {
                        return false
                    }
                    // Rejects more than two characters after the dot. For ¥12.345, 12.345 has
                    // length 6 and the dot is at index 2, giving 4.
                    if (unformatted.contains(".") && unformatted.length - unformatted.indexOf(".") > 3) {
                        return false
                    }
                } catch (e: IllegalArgumentException) {
                    return false
                }
                return true
            }
            return false
        }

        override fun format(str: String): String {
            var s = str
            // Non-matching text is cut to the first match. The pattern also matches the empty
            // string, so text starting with another character yields an empty match and formats to
            // empty.
            if (!Regex("¥?[0-9]*\\.?[0-9]*").matches(s)) {
                val pattern = Pattern.compile("¥?[0-9]*\\.?[0-9]*")
                val matcher = pattern.matcher(s)
                if (matcher.find()) {
                    s = matcher.group()
                } else {
                    s = ""
                }
            }
            if (TextUtils.isEmpty(s) || s == "¥") {
                return ""
            }
            // With maxDigits 7, ¥00123.456 becomes 00123.456, drops its zeros to 123.456, is cut
            // to 123.45 and returns as ¥123.45.
            s = unformat(s)
            while (s.startsWith("0") && s.length != 1 && !s.startsWith("0.")) {
                s = s.substring(1)
            }
            if (TextUtils.isEmpty(s)) {
                return ""
            }
            if (s == ".") {
                return "¥0."
            }
            if (s.contains(".")) { //范围检测
                val separatorIndex = s.indexOf(".")
                val parts = s.split(".")
                // Cuts the integer part to maxDigits and keeps everything from the dot on.
                if (parts[0].length > maxDigits) {
                    s = (parts[0].substring(0, maxDigits) + s.substring(separatorIndex))
                }
                // 小数点后最多保留两位，允许以小数点结尾
                if (!(s.indexOf(".") == s.length - 1 || s.length - s.indexOf(".") <= 2)) {
                    s = s.substring(0, s.indexOf(".") + 3)
                }
                if (s.length > maxDigits + 3) {
                    s = s.substring(0, maxDigits + 3)
                }
            } else {
                // Keeps the first maxDigits digits, so an extra digit typed at the end is dropped.
                if (s.length > maxDigits) {
                    s = s.substring(0, maxDigits)
                }
            }
            return StringBuilder().append("¥").append(s).toString()
        }

        override fun unformat(s: String): String {
            return if (TextUtils.isEmpty(s)) {
                s
            } else {
                s.replace("¥".toRegex(), "")
            }
        }

        override fun acceptsInput(s: String): Boolean {
            try {
                // parseDouble rejects the ¥ prefix, so text already shown as ¥5 is not accepted
                // here. It does accept forms such as 1e3 or NaN.
                java.lang.Double.parseDouble(s)
                return true
            } catch (e: Exception) {
                return false
            }

        }
    }

    private class DecimalFormatter(name: String, private val maxLength: Int = 7, private val stripLeadingZeros: Boolean = true) : BaseFormatter(name) {

        override fun isValid(s: String): Boolean {
            if (TextUtils.isEmpty(s)){
                return true
            }
            // The same limits as CurrencyFormatter, applied to the raw text, and a leading dot is
            // rejected as well.
            if(stripLeadingZeros) {
                try {
                    when {
                        s.startsWith(".") -> return false
                        !s.contains(".") && s.length > maxLength -> return false
                        s.contains(".") && s.length > 3 + maxLength -> return false
                        s.startsWith("0") && s != "0" && !s.startsWith("0.") -> return false
                        s.contains(".") && s.length - s.indexOf(".") > 3 -> return false
                    }
                    return true
                } catch (e: IllegalArgumentException) {
                    return false
                }
            } else {
                // Any dot fails, so only digits pass. The length must be at most maxLength, and a
                // leading 0 is allowed only when it is the whole text.
                return !s.contains(".") && Regex("[0-9]+\\.?[0-9]{0,2}").matches(s) &&  s.length <= maxLength && !(s.startsWith("0") && s.length != 1)
            }
        }

        override fun format(str: String): String {
            var s = str
            // The pattern needs a leading digit and allows at most two decimals, so find skips
            // leading non-digits and drops extra decimals. For example, 12.345 becomes 12.34 and
            // a12 becomes 12.
            if (!Regex("[0-9]+\\.?[0-9]{0,2}").matches(s)) {
                val pattern = Pattern.compile("[0-9]+\\.?[0-9]{0,2}")
                val matcher = pattern.matcher(s)
                if (matcher.find()) {
                    s = matcher.group()
                } else {
                    s = ""
                }
            }
            if (TextUtils.isEmpty(s)) {
                return ""
            }
            if(stripLeadingZeros) {
                if (s.startsWith(".")) {
                    s = "0" + s
                }
                // For example, 007 becomes 7 and 00.5 becomes 0.5.
                while (s.startsWith("0") && s.length != 1 && !s.startsWith("0.")) {
                    s = s.substring(1)
                }
                if (s == ".") {
                    return "0."
                }
                // These limits mirror CurrencyFormatter.format, with maxLength in place of
                // maxDigits.
                if (s.contains(".")) { //范围检测
                    val separatorIndex = s.indexOf(".")
                    val parts = s.split(".")
                    if (parts[0].length > maxLength) {
                        s = (parts[0].substring(0, maxLength) + s.substring(separatorIndex))
                    }
                    // 小数点后最多保留两位，允许以小数点结尾
                    if (!(s.indexOf(".") == s.length - 1 || s.length - s.indexOf(".") <= 2)) {
                        s = s.substring(0, s.indexOf(".") + 3)
                    }
                    if (s.length > maxLength + 3) {
                        s = s.substring(0, maxLength + 3)
                    }
                } else {   //整数
                    if (s.length > maxLength) {
                        s = s.substring(0, maxLength)
                    }
                }
            } else {
                // Strips leading zeros down to one character, then deletes the dot, so 012.5
                // becomes 125 before the length cut.
                while (s.startsWith("0") && s.length != 1) {
                    s = s.substring(1)
                }
                if (s.contains(".")) { //范围检测
                    s = s.replace(".","")
                }
                if (s.length > maxLength) {
                    s = s.substring(0, maxLength)
                }
            }
            return s
        }

        override fun unformat(s: String): String {
            return s
        }

        override fun acceptsInput(s: String): Boolean {
            try {
                java.lang.Double.parseDouble(s)
                return true
            } catch (e: Exception) {
                return false
            }

        }
    }

    /**
     * Groups a whole number in threes from the right using AppConstants.FormatConfig.delimiter,
     * keeping an optional leading minus.
     */
    private class GroupedNumberFormatter(name: String) : BaseFormatter(name) {

        override fun isValid(s: String): Boolean {
            if (TextUtils.isEmpty(s)) {
                return true
            }
            val subStrings: Array<String>
            // The minus is set aside before splitting, so it never counts toward the first group's
            // length.
            if (s.startsWith("-")) {
                subStrings = s.substring(1, s.length).split(AppConstants.FormatConfig.delimiter.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            } else {
                subStrings = s.split(AppConstants.FormatConfig.delimiter.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            }
            when (subStrings.size) {
                // The first group has at most three digits and no leading zero unless it is 0
                // alone; later groups have exactly three. More than three groups, or none as with
                // a lone minus, pass unchecked.
                1 -> return subStrings[0] == "0" || subStrings[0].length <= 3 && !subStrings[0].startsWith("0")
                2 -> return !subStrings[0].startsWith("0") && subStrings[0].length <= 3 && subStrings[1].length == 3
                3 -> return !subStrings[0].startsWith("0") && subStrings[0].length <= 3 && subStrings[1].length == 3 && subStrings[2].length == 3
                else -> return true
            }
        }

        override fun format(s: String): String {
            var s = s
            if (TextUtils.isEmpty(s)) {
                // Empty input becomes 0, matching the refill afterTextChanged does for an emptied
                // field.
                return "0"
            }
            var negative = false
            if (s.startsWith("-")) {
                s = s.substring(1, s.length)
                negative = true
            }

            // All leading zeros go, so 007 becomes 7, and 000 becomes empty and falls back to 0
            // below.
            while (s.startsWith("0")) {
                s = s.substring(1, s.length)
            }
            if (TextUtils.isEmpty(s)) {
                s = "0"
            } else if (s.length > 3) {
                // Example: "1234567" becomes "1", delimiter, "234", delimiter, "567". Beyond nine
                // digits each further three digits get their own group, e.g. "1", delimiter,
                // "234", delimiter, "567", delimiter, "890", so isValid accepts the result.
                if (s.length <= 6) {
                    s = s.substring(0, s.length - 3) + AppConstants.FormatConfig.delimiter + s.substring(s.length - 3, s.length)
                } else {
                    s = format(s.substring(0, s.length - 6)) + AppConstants.FormatConfig.delimiter + s.substring(s.length - 6, s.length - 3) + AppConstants.FormatConfig.delimiter + s.substring(s.length - 3, s.length)
                }
            }
            // The sign returns after grouping, so -1234 becomes -1, delimiter, 234.
            if (negative) {
                s = "-" + s
            }
            return s
        }

        override fun unformat(s: String): String {
            // Removes every delimiter match, with the delimiter treated as a regular expression,
            // then applies StringHelper.removeDots.
            return StringHelper.removeDots(s.replace(AppConstants.FormatConfig.delimiter.toRegex(), ""))
        }

        override fun acceptsInput(s: String): Boolean {
            // Accepts any text, so it wins over every formatter registered after it.
            return true
        }
    }

    /**
     * Called only from findValidFormatter when it installs a formatter; setFormatter does not
     * trigger it.
     */
    interface FormatterChangeListener{
        fun onFormatterChanged(formatter:BaseFormatter)
    }

    companion object {

    }
}
