/*
 * Screen for managing dishes. After the presenter is attached it calls showDishGroups, which reads
 * groups from Store.MenuHolder, toggles the empty and error overlays, and adds or refreshes a
 * group-list child fragment. Tapping a group calls showDishList, which either tells the existing
 * dish-list presenter to reload or adds a DishListFragment. The add, group and sort buttons are
 * throttled through disposables and open screens based on the selected group or index.
 * Swipe-to-refresh and the error view's retry both call the presenter's refresh.
 */
package com.cyvonia.business.takeaway.container.dishmanage

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.ResourceIds.ViewIds
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.container.dishmanage.DishManageContract.Presenter
import com.cyvonia.business.takeaway.container.dishmanage.adddish.AddDishFragment
import com.cyvonia.business.takeaway.container.dishmanage.dishgrouplist.DishGroupListFragment
import com.cyvonia.business.takeaway.container.dishmanage.dishlist.DishListContract
import com.cyvonia.business.takeaway.container.dishmanage.dishlist.DishListFragment
import com.cyvonia.business.takeaway.container.dishmanage.dishsort.DishSortActivity
import com.cyvonia.business.takeaway.container.dishmanage.groupmanage.GroupManageFragment
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.info.DishGroupInfo
import com.cyvonia.business.takeaway.tool.onClickThrottled
import com.cyvonia.business.uilib.util.FragmentNavigator
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.widget.DrawableTextView

class DishManageFragment : BaseFragment(), DishManageContract.View {
    override fun createPresenter() = DishManagePresenter(this)

    private lateinit var root: View
    private var groupListFragment: DishGroupListFragment? = null
    private var dishListFragment: DishListFragment? = null
    /**
     * Created on first use and then kept, so setEmptyState always removes and re-adds this same
     * instance.
     */
    private val noDataView: View by lazy { createNoDataView("暂无菜品") }
    private val networkErrorView: View by lazy {
        // Retry uses the same refresh path as swipe-to-refresh.
        createNetworkErrorView { (presenter as Presenter).refresh() }
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater!!.inflate(R.layout.fragment_dish_manage, container, false)
        setUpHeadBar(root, "菜单管理")
        setUpViews()
        setUpListeners()
        (presenter as Presenter).attach()
        return root
    }

    private fun setUpListeners() {
        root.findViewById<SwipeRefreshLayout>(ViewIds.viewFgmDoubleList).setOnRefreshListener { (presenter as Presenter).refresh() }
        root.findViewById<SwipeRefreshLayout>(ViewIds.viewFgmDoubleList).setColorSchemeColors(ResourceUtils.getColor(R.color.brand_color_blue))
        val tvfgmDishAdd: DrawableTextView = root.findViewById(ViewIds.tvfgmDishAdd)
        tvfgmDishAdd.onClickThrottled(disposables) { openAddDish() }
        val tvfgmDishGroup: DrawableTextView = root.findViewById(ViewIds.tvfgmDishGroup)
        tvfgmDishGroup.onClickThrottled(disposables) { openGroupManage() }
        val tvfgmDishSort: DrawableTextView = root.findViewById(ViewIds.tvfgmDishSort)
        tvfgmDishSort.onClickThrottled(disposables) { openSort() }
    }

    private fun openSort() {
        // Before the group list exists, the sort screen opens at index 0.
        val selectedIndex = groupListFragment?.getSelectedIndex() ?: 0
        DishSortActivity.start(selectedIndex, activity!!)
    }

    private fun openGroupManage() {
        val fragment = GroupManageFragment.newInstance()
        FragmentNavigator.addFragment(fragmentManager, fragment, R.id.contentFrame, isReplace = false)
    }

    private fun openAddDish() {
        (dishListFragment?.getPresenter() as DishListContract.Presenter?)?.apply {
            val group = dishGroup
            group?.let {
                val groupId = group.uid
                val groupName = group.name
                val fragment = AddDishFragment.newInstance(groupId, groupName)
                FragmentNavigator.addFragment(fragmentManager, fragment, R.id.contentFrame, isReplace = false)
            }
        }
    }


    private fun setUpViews() {}

    override fun showDishGroups() {
        setNetworkErrorVisible(false)
        val llFgmOperationGroup: LinearLayout = root.findViewById(ViewIds.llFgmOperationGroup)
        // The operation bar is visible only while a current menu is set.
        llFgmOperationGroup.visibility = if (Store.MenuHolder.getCurrentMenu() != null) View.VISIBLE else View.GONE
        setEmptyState(Store.MenuHolder.getDishGroups().isEmpty())
        // The group list is added only once; later calls just refresh its data. A fragment found
        // by tag still gets onItemClick assigned here, because the callback is a plain property.
        if (groupListFragment == null) {
            var fragment = fragmentManager
                    .findFragmentByTag(DishGroupListFragment::class.java.simpleName) as DishGroupListFragment?
            if (fragment == null) {
                fragment = DishGroupListFragment.newInstance()
            }
            fragment!!.onItemClick = { showDishList(it) }
            groupListFragment = fragment
            FragmentNavigator.addFragment(fragmentManager, fragment, R.id.flVgdlGroupList, false)
        } else {
            groupListFragment?.refreshData()
        }
    }

    override fun setLoading(isLoading: Boolean) {
        root.findViewById<SwipeRefreshLayout>(ViewIds.viewFgmDoubleList).isRefreshing = isLoading
    }

    override fun setEmptyState(isEmpty: Boolean) {
        // Both overlays are placed in flVgdlContainer inside the swipe layout.
        val swipeRefreshLayout: View = root.findViewById(ViewIds.viewFgmDoubleList)
        val flVgdlContainer: FrameLayout = swipeRefreshLayout.findViewById(ViewIds.flVgdlContainer)
        // Removing first keeps repeated calls from adding the view twice; addView would throw if
        // the view already had a parent.
        flVgdlContainer.removeView(noDataView)
        if (isEmpty) {
            flVgdlContainer.addView(noDataView)
        }
    }

    override fun setNetworkErrorVisible(isVisible: Boolean) {
        val swipeRefreshLayout: View = root.findViewById(ViewIds.viewFgmDoubleList)
        val flVgdlContainer: FrameLayout = swipeRefreshLayout.findViewById(ViewIds.flVgdlContainer)
        flVgdlContainer.removeView(networkErrorView)
        // Swipe-to-refresh is disabled while the error view shows, which leaves the retry view as
        // the way to reload.
        root.findViewById<View>(ViewIds.viewFgmDoubleList).isEnabled = !isVisible
        if (isVisible) {
            flVgdlContainer.addView(networkErrorView)
        }
    }

    private fun showDishList(info: DishGroupInfo?) {
        (dishListFragment?.getPresenter() as DishListContract.Presenter?)?.apply {
            // info must be non-null here; a null group throws NullPointerException.
            loadDishes(info!!.uid)
            return
        }
        var fragment = fragmentManager
                .findFragmentByTag(DishListFragment::class.java.simpleName) as DishListFragment?
        if (fragment == null) {
            // The uid is used only when a new fragment is created; a fragment found by tag keeps
            // the group it was created with.
            fragment = DishListFragment.newInstance(info!!.uid)
        }
        dishListFragment = fragment
        FragmentNavigator.addFragment(fragmentManager, fragment, R.id.flVgdlDishList, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): DishManageFragment {
            return DishManageFragment()
        }
    }

}
