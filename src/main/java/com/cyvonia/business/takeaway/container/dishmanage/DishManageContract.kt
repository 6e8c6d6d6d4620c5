/*
 * Pairs a view that can show dish groups with a presenter that can refresh them.
 */
package com.cyvonia.business.takeaway.container.dishmanage

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView

interface DishManageContract {
    interface View : BaseView<Presenter> {
        fun showDishGroups()
    }

    interface Presenter : BasePresenter {
        fun refresh()
    }
}
