package com.cyvonia.business.takeaway.model.event

/**
 * Carries the order numbers to remove from the tab it names.
 */
data class OrderFeedRemoveEvent(

        val tab: String,

        val orderNumberList: List<String>

)
