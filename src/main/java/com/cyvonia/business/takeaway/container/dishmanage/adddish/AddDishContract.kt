/*
 * Defines the contract between the add-dishes-to-group screen and its presenter. The view reports
 * checkbox clicks, filter edits and submits to the presenter. The presenter pushes back the row
 * list, the category choices, the filter indicator and the footer button states. In
 * AddDishPresenterImpl, filterByName and updateFilter only edit a pending query, which applyFilter
 * then loads.
 */
package com.cyvonia.business.takeaway.container.dishmanage.adddish

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView

interface AddDishContract {

    interface AddDishPresenter : BasePresenter {

        fun toggleSelection(dish: AddDishInfo)

        fun filterByName(name: String)

        /**
         * filter may be a Constants.Dish.Scenarios, a Constants.Dish.Status or a category String.
         * Other types are ignored.
         */
        fun updateFilter(isChecked: Boolean, filter: Any)

        /**
         * dishList holds dish uids that are appended to the group's existing dishes.
         */
        fun addDishes(dishList: List<String>)

        fun refresh()

        fun getSelectedDishes(): List<AddDishInfo>

        fun clearFilter()

        fun applyFilter()

        /**
         * Dishes already in the group are never changed by this; only selectable rows follow
         * isSelected.
         */
        fun setAllSelected(isSelected: Boolean)
    }

    interface AddDishView : BaseView<AddDishPresenter> {

        fun showDishes(dishList: List<MultiItemEntity>)

        fun showCategories(categories: List<String>)

        fun setFilterActive(isFiltered: Boolean)

        fun setSubmitEnabled(isEnabled: Boolean)

        /**
         * hasUnselectedItems is true when any listed dish is not yet in the group; isAllSelected
         * is true when every dish row is either selected or already in the group.
         */
        fun updateButtons(hasUnselectedItems: Boolean, isAllSelected: Boolean)

        fun onAddSuccess()

    }

}
