package com.cyvonia.business.takeaway.model.event

import com.cyvonia.business.takeaway.model.info.BusinessInfo

/**
 * 当前门店信息变化的事件
 *
 * @param oldInfo 旧门店信息
 * @param newInfo 新门店信息
 */
data class BusinessInfoChangedEvent(

    val oldInfo: BusinessInfo?,

    val newInfo: BusinessInfo?

)
