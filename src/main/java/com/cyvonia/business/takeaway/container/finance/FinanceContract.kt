/*
 * Declares the presenter and view pair for the finance list: the presenter supplies per-day
 * finance rows, radio selection items and the selector's text, and the view exposes only a refresh
 * hook.
 */
package com.cyvonia.business.takeaway.container.finance

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView
import com.cyvonia.business.uilib.widget.radioview.RadioListView
import java.util.ArrayList

/**
 * 契约类
 */
interface FinanceContract {
    interface FinancePresenter : BasePresenter {
        fun getReceivedAmount(position: Int): String

        /**
         * 设置 选择器 显示的文本
         * @param title 内容文本
         */
        fun selectRange(title: String)

        /**
         * 获取 选择-数据列表
         * @return 列表
         */
        fun getRadioItems(): ArrayList<RadioListView.RadioItem>

        /**
         * 取得财务信息
         * @return 列表
         */
        fun getDays(): List<FinanceDays>
    }

    /**
     * updateView takes no data, so a refreshed view has to pull its rows from elsewhere, such as
     * the presenter's getDays.
     */
    interface FinanceView : BaseView<FinancePresenter> {
        /**
         * 更新显示(刷新)
         */
        fun updateView()
    }
}
