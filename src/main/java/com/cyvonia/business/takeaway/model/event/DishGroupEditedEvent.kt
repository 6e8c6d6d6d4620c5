/*
 * Event data class carrying one DishGroupInfo; its equality compares that group.
 */
package com.cyvonia.business.takeaway.model.event

import com.cyvonia.business.takeaway.model.info.DishGroupInfo

data class DishGroupEditedEvent(

    val groupInfo : DishGroupInfo

)
