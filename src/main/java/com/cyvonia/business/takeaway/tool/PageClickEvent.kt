package com.cyvonia.business.takeaway.tool

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 列表子控件的一次点击：所在的 adapter、被点击的控件和条目位置
 */
class PageClickEvent(
        val adapter: BaseQuickAdapter<Any, BaseViewHolder>,
        val view: View,
        val position: Int
)
