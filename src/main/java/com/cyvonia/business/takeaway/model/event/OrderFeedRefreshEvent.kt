package com.cyvonia.business.takeaway.model.event

/**
 * orderNumber is optional, so callers may pass only tab.
 */
data class OrderFeedRefreshEvent(

        val tab: String,

        val orderNumber: String = ""

)
