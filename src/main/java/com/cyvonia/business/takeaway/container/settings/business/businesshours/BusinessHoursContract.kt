/*
 * Declares the view and presenter pair for editing business hours and the pay-buff period. The
 * presenter keeps the weekday selection made through updateWeekDay, and later update and convert
 * calls read it. createPeriodTime and hasOverlapTimes check a candidate period before the caller
 * adds it to a list. updateBusinessHours or updateBuffTime then sends the result and reports
 * success through onUpdateSuccess.
 */
package com.cyvonia.business.takeaway.container.settings.business.businesshours

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView
import com.cyvonia.business.takeaway.model.info.BusinessHoursBean
import com.cyvonia.business.takeaway.model.info.BusinessPayBuffBean
import com.cyvonia.business.takeaway.model.info.BusinessPayBuffTimeBean
import com.cyvonia.business.takeaway.model.info.PeriodTimesBean

/**
 * Serves only as a namespace for the two interfaces and holds no state.
 */
class BusinessHoursContract {

    /**
     * Adds nothing to BaseView, so results reach the screen through the callbacks passed to the
     * presenter.
     */
    interface BusinessHoursView : BaseView<BusinessHoursPresenter> {
    }

    /**
     * Implementations hold weekday state between calls, so a caller should use one presenter
     * instance for one editing session.
     */
    interface BusinessHoursPresenter : BasePresenter {
        /**
         * 更新编辑区间的工作日信息
         */
        fun updateWeekDay(monday: Boolean? = null, tuesday: Boolean? = null,
                          wednesday: Boolean? = null, thursday: Boolean? = null, friday: Boolean? = null,
                          saturday: Boolean? = null, sunday: Boolean? = null)

        /**
         * 创建当前工作区间日PeriodTimesBean
         */
        fun createPeriodTime(startTimeHour: Int, startTimeMinute: Int, stopTimeHour: Int, stopTimeMinute: Int): PeriodTimesBean?

        /**
         * 复制工作时间区间列表
         */
        fun copyPeriodTimes(periodTimesList: List<PeriodTimesBean>): MutableList<PeriodTimesBean>

        /**
         * 判断当前工作日区间是否和列表中其他区间有重叠（忽略ignoreTime）
         */
        fun hasOverlapTimes(periodTimesList: List<PeriodTimesBean>, currentPeriodTimesBean: PeriodTimesBean, ignoreTime: PeriodTimesBean? = null): Boolean

        /**
         * 更新营业时间
         */
        fun updateBusinessHours(periodTimesList: List<PeriodTimesBean>, uid: String, onUpdateSuccess: () -> Unit)

        /**
         * 更新预付时段并发送变更事件
         */
        fun updateBuffTime(periodTime: PeriodTimesBean, payBuff: BusinessPayBuffBean?, purchasingRange: Int, purchasingSameDay: Boolean, onUpdateSuccess: () -> Unit)

        /**
         * 由BusinessPayBuffTimeBean创建BusinessHoursBean实例
         */
        fun convertToBusinessHours(businessPayBuffTime: BusinessPayBuffTimeBean, hourUid: String): BusinessHoursBean
    }
}
