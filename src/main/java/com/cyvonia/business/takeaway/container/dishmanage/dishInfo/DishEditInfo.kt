/*
 * Mutable holder for a dish's editable fields. Every field is nullable and defaults to null, so an
 * instance can start empty and be filled in one field at a time.
 */
package com.cyvonia.business.takeaway.container.dishmanage.dishInfo

import com.cyvonia.business.takeaway.model.info.DishPropertyInfo
import com.cyvonia.business.takeaway.model.info.DishSkuInfo

data class DishEditInfo(
    var description: String? = null,
    var skusForView: ArrayList<DishSkuInfo>? = null,
    var skusForServer: ArrayList<DishSkuInfo>? = null,
    var properties: ArrayList<DishPropertyInfo>? = null,
    var groupUid: String? = null,
    var imageUrl: String? = null,
    var imageFilePath: String? = null
)
