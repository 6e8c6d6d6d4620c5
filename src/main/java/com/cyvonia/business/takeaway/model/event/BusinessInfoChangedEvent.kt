package com.cyvonia.business.takeaway.model.event

import com.cyvonia.business.takeaway.model.info.BusinessInfo

/**
 * 当前门店信息变化的事件
 *
 * @param old 旧门店信息
 * @param new 新门店信息
 */
data class BusinessInfoChangedEvent(

    val old: BusinessInfo?,

    val new: BusinessInfo?

)
