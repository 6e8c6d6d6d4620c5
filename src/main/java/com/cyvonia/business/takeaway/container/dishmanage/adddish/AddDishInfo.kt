/*
 * Wraps a dish as a list row, together with whether it already belongs to a group. isSelected is
 * mutable UI state and is left out of equals, hashCode and toString. So two rows for the same dish
 * and membership compare equal whatever their selection is.
 */
package com.cyvonia.business.takeaway.container.dishmanage.adddish

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cyvonia.business.takeaway.model.info.DishInfo

class AddDishInfo(val dishInfo: DishInfo, val isInGroup: Boolean) : MultiItemEntity {

    override fun getItemType(): Int = INFO

    var isSelected: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is AddDishInfo) {
            return false
        }

        if (dishInfo != other.dishInfo) return false
        return isInGroup == other.isInGroup
    }

    override fun hashCode(): Int {
        var result = dishInfo.hashCode()
        result = 31 * result + (if (isInGroup) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "AddDishInfo(dishInfo=$dishInfo, isInGroup=$isInGroup)"
    }

    companion object {
        /**
         * This view type must stay different from ItemDishCategory.CATEGORY (13), because the
         * adapter picks a row's layout by this value.
         */
        const val INFO = 20
    }
}
