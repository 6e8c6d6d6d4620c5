/*
 * Event carrying an integer code together with a BusinessPayBuffBean.
 */
package com.cyvonia.business.takeaway.model.event

import com.cyvonia.business.takeaway.model.info.BusinessPayBuffBean

class BusinessPayBuffChangedEvent(

        val code: Int,

        val bean: BusinessPayBuffBean

)
