/*
 * Keeps the weekday selection for the period being edited and turns time periods into beans,
 * either for StoreSettingsApi or for an RxBus pay-buff event. All weekday flags start false and
 * change only through updateWeekDay. updateBusinessHours and updateBuffTime read the flags at call
 * time, so the selection has to be set before those calls. createPeriodTime, copyPeriodTimes and
 * hasOverlapTimes read only their arguments. attach does nothing, and detach disposes the
 * composite that is handed to the API.
 */
package com.cyvonia.business.takeaway.container.settings.business.businesshours

import com.cyvonia.business.takeaway.container.settings.business.businesshours.BusinessHoursContract.BusinessHoursPresenter
import com.cyvonia.business.takeaway.container.settings.business.businesshours.BusinessHoursContract.BusinessHoursView
import com.cyvonia.business.takeaway.model.event.BusinessPayBuffChangedEvent
import com.cyvonia.business.takeaway.model.info.BusinessHoursBean
import com.cyvonia.business.takeaway.model.info.BusinessPayBuffBean
import com.cyvonia.business.takeaway.model.info.BusinessPayBuffTimeBean
import com.cyvonia.business.takeaway.model.info.PeriodTimesBean
import com.cyvonia.business.takeaway.network.StoreSettingsApi
import com.cyvonia.business.takeaway.tool.RxBus
import io.reactivex.disposables.CompositeDisposable

class BusinessHoursPresenterImpl(private val mView: BusinessHoursView) : BusinessHoursPresenter {

    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * These seven flags are the shared weekday selection. updateBusinessHours and
     * toBusinessPayBuffTime copy them, while convertToBusinessHours takes its flags from its
     * argument instead.
     */
    private var hasMonday: Boolean = false
    private var hasTuesday: Boolean = false
    private var hasWednesday: Boolean = false
    private var hasThursday: Boolean = false
    private var hasFriday: Boolean = false
    private var hasSaturday: Boolean = false
    private var hasSunday: Boolean = false

    override fun updateWeekDay(monday: Boolean?, tuesday: Boolean?, wednesday: Boolean?,
                               thursday: Boolean?, friday: Boolean?, saturday: Boolean?, sunday: Boolean?) {
        // A null argument leaves its flag unchanged. For example, updateWeekDay(saturday = true)
        // sets only Saturday and keeps the other six flags as they were.
        monday?.let { hasMonday = it }
        tuesday?.let { hasTuesday = it }
        wednesday?.let { hasWednesday = it }
        thursday?.let { hasThursday = it }
        friday?.let { hasFriday = it }
        saturday?.let { hasSaturday = it }
        sunday?.let { hasSunday = it }
    }

    override fun createPeriodTime(startTimeHour: Int, startTimeMinute: Int, stopTimeHour: Int, stopTimeMinute: Int): PeriodTimesBean? {
        // The start must come strictly before the stop on the same day. For example, 09:30–09:45
        // gives a bean, while 09:30–09:30 and 22:00–02:00 both give null. Hour and minute ranges
        // are not checked.
        return if (startTimeHour < stopTimeHour || (startTimeHour == stopTimeHour && startTimeMinute < stopTimeMinute)) {
            PeriodTimesBean(startTimeHour, startTimeMinute, stopTimeHour, stopTimeMinute)
        } else
            null
    }

    override fun copyPeriodTimes(periodTimesList: List<PeriodTimesBean>): MutableList<PeriodTimesBean> {
        // The copy is a new list, so the caller can edit it without changing the source list. The
        // beans in it are the same instances.
        return periodTimesList.toMutableList()
    }

    override fun attach() {
    }

    override fun detach() {
        disposables.dispose()
    }

    override fun updateBusinessHours(periodTimesList: List<PeriodTimesBean>, uid: String, onUpdateSuccess: () -> Unit) {
        // The current weekday flags go out with the whole period list, so the selection must
        // already be set when this runs.
        StoreSettingsApi.updateBusinessHours(
                mView, disposables,
                BusinessHoursBean("", periodTimesList = periodTimesList, uid = uid,
                        hasMonday = hasMonday, hasTuesday = hasTuesday, hasWednesday = hasWednesday,
                        hasThursday = hasThursday, hasFriday = hasFriday, hasSaturday = hasSaturday,
                        hasSunday = hasSunday), onUpdateSuccess)
    }

    override fun updateBuffTime(periodTime: PeriodTimesBean, payBuff: BusinessPayBuffBean?,
                                purchasingRange: Int, purchasingSameDay: Boolean, onUpdateSuccess: () -> Unit) {
        // With a null payBuff nothing happens: no event is posted and onUpdateSuccess is not
        // called. The bean is changed in place before the event carries it.
        payBuff?.let {
            // The weekday flags come from the stored selection and not from periodTime.
            payBuff.businessPayBuffTime = toBusinessPayBuffTime(periodTime, purchasingSameDay)
            RxBus.post(BusinessPayBuffChangedEvent(purchasingRange, payBuff))
            onUpdateSuccess()
        }
    }

    override fun convertToBusinessHours(businessPayBuffTime: BusinessPayBuffTimeBean,
                                        hourUid: String): BusinessHoursBean {
        // This is the reverse of toBusinessPayBuffTime: the pay-buff window becomes a
        // single-period list, and its own weekday flags are used.
        return BusinessHoursBean("", periodTimesList = listOf(PeriodTimesBean(startTimeHour = businessPayBuffTime.startHour,
                startTimeMinute = businessPayBuffTime.startMinute,
                stopTimeHour = businessPayBuffTime.endHour, stopTimeMinute = businessPayBuffTime.endMinute)),
                uid = hourUid, hasMonday = businessPayBuffTime.hasMonday,
                hasTuesday = businessPayBuffTime.hasTuesday, hasWednesday = businessPayBuffTime.hasWednesday,
                hasThursday = businessPayBuffTime.hasThursday, hasFriday = businessPayBuffTime.hasFriday,
                hasSaturday = businessPayBuffTime.hasSaturday, hasSunday = businessPayBuffTime.hasSunday)
    }

    override fun hasOverlapTimes(periodTimesList: List<PeriodTimesBean>, currentPeriodTimesBean: PeriodTimesBean, ignoreTime: PeriodTimesBean?): Boolean {
        // Filtering works on a copy, so the caller's list stays as it was.
        val filterList = copyPeriodTimes(periodTimesList)
        if (ignoreTime != null) {
            // Removes the first element that equals ignoreTime, so the period being edited is not
            // compared with itself. Nothing is removed if there is no equal element.
            filterList.remove(ignoreTime)
        }
        for (time in filterList) {
            // Both checks compare hour:minute inclusively, so periods that only touch still count
            // as overlapping. For example, with current 09:00–12:00 and listed 12:00–14:00, 12:00
            // >= 12:00 here and 14:00 >= 09:00 below, so the result is true.
            if (currentPeriodTimesBean.stopTimeHour >= time.startTimeHour && (currentPeriodTimesBean.stopTimeHour != time.startTimeHour
                            || currentPeriodTimesBean.stopTimeMinute >= time.startTimeMinute)) {
                if (time.stopTimeHour >= currentPeriodTimesBean.startTimeHour && (time.stopTimeHour != currentPeriodTimesBean.startTimeHour
                                || time.stopTimeMinute >= currentPeriodTimesBean.startTimeMinute)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Maps start and stop to the bean's start and end fields. The weekday flags come from the
     * presenter's current state, so the bean reflects the selection at the moment of the call.
     */
    private fun toBusinessPayBuffTime(periodTime: PeriodTimesBean, purchasingSameDay: Boolean): BusinessPayBuffTimeBean {
        return BusinessPayBuffTimeBean(startHour = periodTime.startTimeHour, startMinute = periodTime.startTimeMinute,
                endHour = periodTime.stopTimeHour, endMinute = periodTime.stopTimeMinute,
                hasLegalHolidays = purchasingSameDay, hasMonday = hasMonday, hasTuesday = hasTuesday,
                hasWednesday = hasWednesday, hasThursday = hasThursday, hasSaturday = hasSaturday,
                hasFriday = hasFriday, hasSunday = hasSunday)
    }
}
