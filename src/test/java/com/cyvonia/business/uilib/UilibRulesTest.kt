package com.cyvonia.business.uilib

import com.cyvonia.business.uilib.util.MoneyFormatter
import com.cyvonia.business.uilib.util.StringHelper
import com.cyvonia.business.uilib.util.formatYuan
import com.cyvonia.business.uilib.util.isPhoneNumber
import com.cyvonia.business.uilib.util.roundTo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UilibRulesTest {

    @Test
    fun amountsAreRoundedHalfUpAndSignedBeforeTheCurrencySymbol() {
        // 2.345 is stored as 2.34499..., and still rounds up through the four-decimal step.
        assertEquals(2.35, 2.345.roundTo(), 0.0)
        assertEquals("¥2.35", MoneyFormatter.formatCurrency(2.345))
        assertEquals("-¥3.46", MoneyFormatter.formatCurrency(-3.456))
        assertEquals("3.50", MoneyFormatter.formatWithPattern(3.5))
        assertEquals("2.5元", 2.45.formatYuan(1))
    }

    @Test
    fun onlyElevenDigitNumbersStartingWithOneAreMobileNumbers() {
        assertTrue(StringHelper.isMobileNumber("13812345678"))
        assertFalse(StringHelper.isMobileNumber("1381234567"))
        assertFalse(StringHelper.isMobileNumber("23812345678"))
        assertFalse(StringHelper.isMobileNumber("138-1234-5678"))
    }

    @Test
    fun shopPhonesMayBeLandlinesWithAnAreaCode() {
        assertTrue("0571-87654321".isPhoneNumber())
        assertTrue("13812345678".isPhoneNumber())
        assertFalse("12812345678".isPhoneNumber())
        assertFalse("0571 87654321".isPhoneNumber())
    }
}
