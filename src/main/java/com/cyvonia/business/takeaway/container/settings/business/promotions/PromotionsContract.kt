/*
 * Defines the contract between the promotions screen and its presenter: the presenter holds the
 * mutable list of promotion beans and handles save, add and delete, while the view is told by list
 * position which row to update.
 */
package com.cyvonia.business.takeaway.container.settings.business.promotions

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView
import com.cyvonia.business.takeaway.model.info.BusinessPayBuffBean

class PromotionsContract {

    interface PromotionsPresenter: BasePresenter {

        fun getItems(): MutableList<BusinessPayBuffBean>

        fun save(onSaveSuccess: () -> Unit)

        fun addPromotion()

        fun deleteItem(position: Int)

    }

    interface PromotionsView : BaseView<PromotionsPresenter> {

        fun showAddedItem(position: Int)

        fun removeItem(position: Int)

        fun refreshItem(position: Int)

    }

}
