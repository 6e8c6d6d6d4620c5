/*
 * Pairs the group-name editor's view and presenter: the view reads the group from the presenter,
 * calls create when it is null and update otherwise, and the presenter closes the view on success.
 */
package com.cyvonia.business.takeaway.container.dishmanage.editgroupname

import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.base.BaseView
import com.cyvonia.business.takeaway.model.info.DishGroupInfo

// 按照接口来约定实现
interface EditGroupContract {
    interface EditGroupPresenter : BasePresenter {

        fun getGroupInfo(): DishGroupInfo?

        //新建
        fun createGroup(groupName:String)
        //更新
        fun updateGroup(groupUid: String, newText: String)
    }
    interface EditGroupView : BaseView<EditGroupPresenter> {
        fun closeHostActivity()
    }
}
