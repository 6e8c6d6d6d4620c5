/*
 * Pairs the dish list screen with its presenter. The presenter loads dishes for a group uid and
 * handles shelf and removal actions, and it pushes results back through the view's showDishes and
 * showGroupName.
 */
package com.cyvonia.business.takeaway.container.dishmanage.dishlist

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView
import com.cyvonia.business.takeaway.model.info.DishGroupInfo
import com.cyvonia.business.takeaway.model.info.DishInfo

interface DishListContract {

    interface Presenter: BasePresenter {

        fun loadDishes(uid: String)

        fun onHitShelf(position: Int, info: DishInfo)

        fun onOffShelf(position: Int, info: DishInfo)

        fun onRemoveDish(info: DishInfo)

        val dishGroup: DishGroupInfo?
    }

    interface View: BaseView<Presenter> {

        fun showDishes(dishes: ArrayList<DishInfo>)

        fun showGroupName(name: String)
    }
}
