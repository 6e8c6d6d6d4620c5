/*
 * Declares the view and presenter pair for one group's sortable dish list: the presenter is
 * pointed at a group and reports whether a save happened, and the view receives the group's name
 * and dishes.
 */
package com.cyvonia.business.takeaway.container.dishmanage.dishsort

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView
import com.cyvonia.business.takeaway.model.info.DishGroupInfo
import com.cyvonia.business.takeaway.model.info.DishInfo

/**
 * 菜品排序 菜品列表
 */
interface DishListSortableContract {
    interface DishListSortableView : BaseView<DishListSortablePresenter> {
        fun setGroupName(name: String)

        fun setDishes(dishes: List<DishInfo>)
    }

    interface DishListSortablePresenter : BasePresenter {
        fun setDishGroup(dishGroupInfo: DishGroupInfo)

        fun isSaved(): Boolean
    }
}
