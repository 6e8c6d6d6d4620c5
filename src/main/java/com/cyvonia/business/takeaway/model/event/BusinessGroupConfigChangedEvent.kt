package com.cyvonia.business.takeaway.model.event

import com.cyvonia.business.takeaway.model.info.BusinessGroupConfigInfo

/**
 * 商家组配置信息变化的事件
 *
 * @param oldConfig 旧配置信息
 * @param newConfig 新配置信息
 */
data class BusinessGroupConfigChangedEvent(

    val oldConfig: BusinessGroupConfigInfo?,

    val newConfig: BusinessGroupConfigInfo?

)
