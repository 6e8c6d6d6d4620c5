/*
 * Represents a category header row in the add-dish list. Two headers are equal exactly when their
 * category text is equal.
 */
package com.cyvonia.business.takeaway.container.dishmanage.adddish

import com.chad.library.adapter.base.entity.MultiItemEntity

class ItemDishCategory(val category: String) : MultiItemEntity {

    override fun getItemType(): Int = CATEGORY

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ItemDishCategory) {
            return false
        }

        return category == other.category
    }

    override fun hashCode(): Int {
        return category.hashCode()
    }

    override fun toString(): String {
        return "ItemDishCategory(category=$category)"
    }


    companion object {
        /**
         * This view type must stay different from AddDishInfo.INFO (20), because the adapter picks
         * the header layout by this value.
         */
        const val CATEGORY = 13
    }
}
