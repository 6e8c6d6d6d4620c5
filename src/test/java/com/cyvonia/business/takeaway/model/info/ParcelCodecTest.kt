/*
 * Round-trips Parcelable model classes through an Android Parcel and compares the result with the
 * original by equals. roundTrip writes the value, rewinds the parcel and reads it back with the
 * class's CREATOR. If writeToParcel and the creator disagree on field order, the object read back
 * comes out unequal.
 */
package com.cyvonia.business.takeaway.model.info

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ParcelCodecTest {

    private fun <T : android.os.Parcelable> roundTrip(value: T, creator: android.os.Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            // Writing leaves the position at the end of the data; without rewinding to 0 the
            // creator would read past what was written.
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel)
        } finally {
            // Recycling in finally returns the parcel to the pool even when reading throws.
            parcel.recycle()
        }
    }

    @Test
    fun periodTimesKeepTheirOrderThroughAParcel() {
        val period = PeriodTimesBean(8, 5, 21, 30)
        val back = roundTrip(period, PeriodTimesBean.CREATOR)
        assertEquals(period, back)
        // businessHour pads each number to two digits, so 8, 5, 21, 30 reads 08:05~21:30.
        assertEquals("08:05~21:30", back.businessHour)
    }

    @Test
    fun notificationWithItsVoiceComesBackThroughAParcel() {
        val notification = Notification("新订单", "订单提醒", PushVoice("你有新的外卖订单", "3"))
        assertEquals(notification, roundTrip(notification, Notification.CREATOR))
    }

    @Test
    fun businessGroupListComesBackThroughAParcel() {
        val list = BusinessGroupListInfo("bg2", listOf(BusinessGroupInfo("一号店", "pic1", "bg1"), BusinessGroupInfo("二号店", "pic2", "bg2")))
        assertEquals(list, roundTrip(list, BusinessGroupListInfo.CREATOR))
    }
}
