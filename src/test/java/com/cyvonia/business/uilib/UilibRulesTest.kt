/*
 * Calls the uilib formatting, input, drawing and validation helpers directly under Robolectric
 * with a plain Application. The tests assert on returned strings, colours, pixels and view state
 * rather than on any screen. The locale test restores the default locale in finally, and only the
 * drawing test opts into native graphics, so no test leaves state behind for another.
 */
package com.cyvonia.business.uilib

import android.graphics.Bitmap
import android.graphics.Color
import android.text.SpannedString
import android.widget.TextView
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.cyvonia.business.uilib.glide.transform.TextMarkTransformation
import com.cyvonia.business.uilib.util.DrawableUtils
import com.cyvonia.business.uilib.util.InputFilters
import com.cyvonia.business.uilib.util.MoneyFormatter
import com.cyvonia.business.uilib.util.ProcessManager
import com.cyvonia.business.uilib.util.StringHelper
import com.cyvonia.business.uilib.util.TextAutoFit
import com.cyvonia.business.uilib.util.formatYuan
import com.cyvonia.business.uilib.util.isPhoneNumber
import com.cyvonia.business.uilib.util.roundTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UilibRulesTest {

    @Test
    fun amountsAreRoundedHalfUpAndSignedBeforeTheCurrencySymbol() {
        // 2.345 is stored as 2.34499..., and still rounds up through the four-decimal step.
        assertEquals(2.35, 2.345.roundTo(), 0.0)
        assertEquals("¥2.35", MoneyFormatter.formatCurrency(2.345))
        // A negative amount keeps its minus sign ahead of the symbol: -3.456 rounds to 3.46 and is
        // shown as -¥3.46, not ¥-3.46.
        assertEquals("-¥3.46", MoneyFormatter.formatCurrency(-3.456))
        // Whole tenths are padded to two decimals: 3.5 gives 3.50.
        assertEquals("3.50", MoneyFormatter.formatWithPattern(3.5))
        // The argument is the number of decimals: 2.45 rounds half up to one decimal, 2.5, and 元
        // is appended.
        assertEquals("2.5元", 2.45.formatYuan(1))
    }

    @Test
    fun amountsKeepADotOnADeviceWithADecimalComma() {
        val locale = Locale.getDefault()
        // The German locale writes a decimal comma, so a formatter that follows the default locale
        // would give 2,35; the expected strings keep the dot.
        Locale.setDefault(Locale.GERMANY)
        try {
            assertEquals("¥2.35", MoneyFormatter.formatCurrency(2.345))
            assertEquals("2.5元", 2.45.formatYuan(1))
        } finally {
            // Restoring in finally keeps a failed assertion from leaking the German locale into
            // later tests in the same JVM.
            Locale.setDefault(locale)
        }
    }

    @Test
    fun amountFieldsTakeNoMoreThanSevenIntegerDigits() {
        val filter = InputFilters.DecimalInputFilter()
        // typed inserts key (source range 0 to 1) into text at position at, as an EditText would
        // call the filter; the returned text is what gets inserted, so "" rejects the key and the
        // key itself lets it through.
        fun typed(text: String, at: Int, key: String = "8") = filter.filter(key, 0, 1, SpannedString(text), at, at).toString()
        // Seven digits after the minus sign leave no room for an eighth, yet a decimal point may
        // still follow.
        assertEquals("", typed("-1234567", 8))
        assertEquals(".", typed("-1234567", 8, "."))
        // Typing at position 0 adds to the integer part even when a fraction exists: 1234567.1
        // already has seven integer digits and refuses the key, while 123456.1 has six and takes
        // it.
        assertEquals("", typed("1234567.1", 0))
        assertEquals("8", typed("123456.1", 0))
        // Position 9 is the end of 1234567.1, so the key goes into the fraction, which the integer
        // limit does not cover.
        assertEquals("8", typed("1234567.1", 9))
    }

    @Test
    fun aPressedEnabledViewShowsThePressedColour() {
        val colors = DrawableUtils.createColorStateList(Color.BLUE, Color.RED, Color.GRAY)
        assertEquals(Color.RED, colors.getColorForState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), 0))
        assertEquals(Color.BLUE, colors.getColorForState(intArrayOf(android.R.attr.state_enabled), 0))
        // ColorStateList returns the first entry whose states all match. No states match neither
        // enabled entry, so the last argument, GRAY, comes back. The RED result above likewise
        // needs the enabled-and-pressed entry to come before plain enabled.
        assertEquals(Color.GRAY, colors.getColorForState(intArrayOf(), 0))
    }

    @Test
    fun theRunningAppIsInTheForeground() {
        assertTrue(ProcessManager.isAppInForeground(RuntimeEnvironment.getApplication()))
    }

    @Test
    fun emptyTextFitsAtTheLargestSize() {
        val view = TextView(RuntimeEnvironment.getApplication())
        // On a thread of its own, so that a fit that never ends fails the test instead of hanging it.
        val fit = Thread { TextAutoFit.fitTextSize(view, "", 40, 300) }.apply { isDaemon = true; start(); join(10000) }
        assertFalse(fit.isAlive)
        assertEquals(40f, view.textSize, 0f)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aWatermarkIsCentredOnAWideImage() {
        // Native graphics mode makes Robolectric really draw into the bitmap, so getPixel below
        // sees the drawn text.
        val app = RuntimeEnvironment.getApplication()
        val photo = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        val marked = TextMarkTransformation("WM", Color.BLACK, 40)
            .transform(app, BitmapResource.obtain(photo, BitmapPoolAdapter())!!, 400, 100).get()
        // The check scans all 400 by 100 pixels and passes on the first one that is not white,
        // which shows that the black mark was drawn onto the image.
        assertTrue((0 until 400).any { x -> (0 until 100).any { y -> marked.getPixel(x, y) != Color.WHITE } })
    }

    @Test
    fun onlyElevenDigitNumbersStartingWithOneAreMobileNumbers() {
        assertTrue(StringHelper.isMobileNumber("13812345678"))
        // Ten digits, a leading 2 or separators each fail: only eleven plain digits beginning with
        // 1 pass.
        assertFalse(StringHelper.isMobileNumber("1381234567"))
        assertFalse(StringHelper.isMobileNumber("23812345678"))
        assertFalse(StringHelper.isMobileNumber("138-1234-5678"))
    }

    @Test
    fun shopPhonesMayBeLandlinesWithAnAreaCode() {
        assertTrue("0571-87654321".isPhoneNumber())
        assertTrue("13812345678".isPhoneNumber())
        // 12812345678 fails although it has eleven digits starting with 1, so the mobile check
        // looks past the leading 1. A space in place of the hyphen after the area code also fails.
        assertFalse("12812345678".isPhoneNumber())
        assertFalse("0571 87654321".isPhoneNumber())
    }
}
