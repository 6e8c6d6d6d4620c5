/*
 * Declares the presenter and view roles for the group management screen. The view asks the
 * presenter to refresh or delete, and the presenter answers through showGroups, onGroupDeleted and
 * refreshGroups.
 */
package com.cyvonia.business.takeaway.container.dishmanage.groupmanage

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView
import com.cyvonia.business.takeaway.model.info.DishGroupInfo

interface GroupManageContract {

    interface GroupManagePresenter : BasePresenter {
        fun refreshMenu()

        fun deleteGroup(position: Int, info: DishGroupInfo)
    }

    interface GroupManageView : BaseView<GroupManagePresenter> {
        fun showGroups(list: List<DishGroupInfo>)

        fun onGroupDeleted(position: Int)

        fun refreshGroups()
    }
}
