/*
 * Pairs the dish sort screen's view, which shows the group list, with a presenter adding nothing
 * to BasePresenter.
 */
package com.cyvonia.business.takeaway.container.dishmanage.dishsort

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView

/**
 * 菜品排序
 */
interface DishSortContract {
    interface DishSortView : BaseView<DishSortPresenter> {
        fun showGroupList()
    }

    interface DishSortPresenter : BasePresenter
}
