/*
 * Displays the dishes of one group and turns taps on row buttons into shelf, edit and remove
 * actions. The group uid travels from newInstance through the arguments to DishListPresenter. The
 * presenter is attached in onCreateView only after the RecyclerView and adapter exist, so results
 * it pushes through showDishes and showGroupName have somewhere to go. Shelf changes and removal
 * are passed to the presenter, removal only after a confirmation dialog. Editing is decided here
 * from the session's account role and opens DishInfoFragment.
 */
package com.cyvonia.business.takeaway.container.dishmanage.dishlist

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.container.dishmanage.DishListAdapter
import com.cyvonia.business.takeaway.container.dishmanage.dishInfo.DishInfoFragment
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.info.DishInfo
import com.cyvonia.business.takeaway.tool.EventTracker
import com.cyvonia.business.takeaway.tool.onItemChildClickThrottled
import com.cyvonia.business.uilib.util.DialogUtils
import com.cyvonia.business.uilib.util.FragmentNavigator
import com.cyvonia.business.uilib.util.withArguments
import kotlinx.android.synthetic.main.fragment_dish_list.view.*

class DishListFragment : BaseFragment(), DishListContract.View {

    private lateinit var root: View
    private var adapter: DishListAdapter? = null

    init {
        setupViewPageTrack(false)
    }

    // The group uid stored by newInstance is handed to the presenter when it is created.
    override fun createPresenter() = DishListPresenter(this, arguments.getString("dish_group_uid"))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_dish_list, container, false)
        // The adapter must exist before the presenter is attached below, because showDishes writes
        // into it through a null-safe call and would otherwise drop the data.
        initRecyclerView()
        (getPresenter() as DishListContract.Presenter).attach()
        return root
    }

    private fun initRecyclerView() {
        root.rvFglList.layoutManager = LinearLayoutManager(context)
        val adapter = DishListAdapter(listOf())
        this.adapter = adapter
        root.rvFglList.adapter = adapter
        // Child clicks are throttled, and the subscription is kept in disposables. Each branch
        // records the action with EventTracker before acting on it.
        adapter.onItemChildClickThrottled(disposables) { baseQuickAdapter, view, position ->
            val info = baseQuickAdapter.getItem(position)
            // Only DishInfo rows react, so taps on any other item do nothing.
            if (info is DishInfo) {
                when (view.id) {
                    R.id.tvIdgHitShelf -> {
                        EventTracker.trackDishManagement("上架")
                        (getPresenter() as DishListContract.Presenter).onHitShelf(position, info)
                    }
                    R.id.tvIdgOffShelf -> {
                        EventTracker.trackDishManagement("下架")
                        (getPresenter() as DishListContract.Presenter).onOffShelf(position, info)
                    }
                    R.id.tvIdgEdit -> {
                        EventTracker.trackDishManagement("编辑")
                        checkEditPermission(info, position)
                    }
                    R.id.tvIdgRemove -> {
                        EventTracker.trackDishManagement("移除")
                        // Removal reaches the presenter only through the dialog's positive button,
                        // and cancelling does nothing.
                        DialogUtils.showCustomDialog(
                                activity,
                                "确定移除菜品吗？", "确认", "取消",
                                onPositiveCallback = { _, _ ->
                                    (getPresenter() as DishListContract.Presenter).onRemoveDish(info)
                                }
                        ).setContent("营业时间移除菜品会有延时，造成食客误买，请在非营业时间操作。")
                    }
                }
            }
        }
        // The adapter shows this view whenever the dish list is empty.
        adapter.setEmptyView(createNoDataView("暂无菜品"))
    }

    private fun checkEditPermission(info: DishInfo, position: Int) {
        // BOSS_ONE and MANAGER may edit when the current business has autonomy enabled or is a
        // single business, while BOSS_ALL depends only on the group-wide autonomy setting. For
        // example, a MANAGER in a multi-business group with autonomy off gets the no-permission
        // dialog.
        val canEdit = when (Store.Session.accountRole) {
            Constants.AccountRole.BOSS_ONE, Constants.AccountRole.MANAGER -> Store.Session.currentBusiness.let { it.enableAutonomy || it.isSingleBusiness }
            Constants.AccountRole.BOSS_ALL -> Store.Session.businessGroupConfigInfo.enableAutonomy
        }
        if (canEdit) {
            openEditFragment(info, position)
        } else {
            DialogUtils.showCustomDialog(
                    activity,
                    "暂无权限编辑菜品", "知道了"
            ).setContent("抱歉，暂无权限编辑菜品，如需修改，请联系总部进行操作。")
        }
    }

    private fun openEditFragment(info: DishInfo, position: Int) {
        // The editor is found by dish uid in "type_edit" mode. It is added over this screen on the
        // back stack, so closing it comes back to the list.
        FragmentNavigator.addFragment(fragmentManager, DishInfoFragment.newInstance("type_edit", info.uid), R.id.contentFrame, isReplace = false)
    }

    override fun showDishes(dishes: ArrayList<DishInfo>) {
        // Replaces the whole list rather than appending to it.
        adapter?.setNewData(dishes as List<Any>)
    }

    override fun showGroupName(name: String) {
        // Needs root, so it is valid only after onCreateView has run.
        root.viewFglGroupName.text = name
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance(dishGroupUid: String) = withArguments(DishListFragment()) {
            it.putString("dish_group_uid", dishGroupUid)
        }
    }
}
