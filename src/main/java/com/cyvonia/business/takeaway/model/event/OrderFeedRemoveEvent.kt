package com.cyvonia.business.takeaway.model.event

/**
 * Carries the order numbers to remove from the tab named by tabStatus.
 */
data class OrderFeedRemoveEvent(

        val tabStatus: String,

        val orderNumberList: List<String>

)
