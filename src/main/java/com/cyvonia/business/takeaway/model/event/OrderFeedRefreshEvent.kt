package com.cyvonia.business.takeaway.model.event

/**
 * orderNumber is optional, so callers may pass only tabStatus.
 */
data class OrderFeedRefreshEvent(

        val tabStatus: String,

        val orderNumber: String = ""

)
