/*
 * Hosts the dish sort screen, placing a group list fragment and a sortable dish list fragment into
 * two containers. The presenter loads menus on attach and calls showGroupList, which adds or
 * refreshes the group list. A group click either retargets the existing dish list's presenter or
 * adds a dish list fragment. Empty and network error views are swapped inside the refresh layout's
 * inner FrameLayout, while the refresh layout only shows the loading spinner.
 */
package com.cyvonia.business.takeaway.container.dishmanage.dishsort

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.container.dishmanage.dishgrouplist.DishGroupListFragment
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.info.DishGroupInfo
import com.cyvonia.business.uilib.util.addFragment
import com.cyvonia.business.uilib.util.withArguments

/**
 * 菜品排序 视图
 */
class DishSortFragment : BaseFragment(), DishSortContract.DishSortView {
    private lateinit var rootView: View
    private var selectedIndex = 0

    override fun createPresenter() = createDishSortPresenter()

    fun createDishSortPresenter(): DishSortContract.DishSortPresenter {
        // Read here, before the presenter exists, so selectedIndex is set before showGroupList
        // passes it to the group list; a missing key gives 0.
        selectedIndex = arguments.getInt("selected_index")
        return DishSortPresenterImpl(this@DishSortFragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = with(inflater.inflate(R.layout.fragment_dish_sort, container, false)) {
        this@DishSortFragment.rootView = this
        setUpHeadBar(rootView, "菜品排序")

        initListeners()
        disableSwipeRefresh()

        // Called last, after rootView is assigned, because presenter callbacks such as setLoading
        // look views up through rootView.
        presenter.attach()
        rootView
    }

    private fun disableSwipeRefresh() = rootView.findViewById<SwipeRefreshLayout>(R.id.viewFgsDoubleList).apply {
        // Pull-to-refresh gestures are off; the layout is still used to show the spinner from
        // setLoading.
        isEnabled = false
    }

    private fun initListeners() {
    }

    private var groupListFragment: DishGroupListFragment? = null
    override fun showGroupList() {
        setEmptyState(Store.MenuHolder.dishGroups.isEmpty())
        setNetworkErrorVisible(false)
        if (groupListFragment == null) {
            // Reuses a fragment already registered under the class name tag before creating a new
            // one.
            groupListFragment = fragmentManager.findFragmentByTag(DishGroupListFragment::class.java.simpleName)
                    as DishGroupListFragment? ?: DishGroupListFragment.newInstance(selectedIndex)
            // Set on either a found or a new fragment so group clicks always reach showDishList.
            groupListFragment!!.onItemClick = {
                showDishList(it)
            }
            addFragment(fragmentManager, groupListFragment!!, R.id.flVgdlGroupList, false)
        } else {
            // Later calls refresh the existing list instead of adding a second fragment.
            groupListFragment!!.refreshData()
        }
    }

    private var dishListFragment: DishListSortableFragment? = null
    private fun showDishList(dishGroupInfo: DishGroupInfo) {
        // A dish list whose presenter is available is retargeted to the clicked group instead of
        // being replaced.
        val presenter = dishListFragment?.requirePresenter() as DishListSortableContract.DishListSortablePresenter?
        if (presenter != null) {
            presenter.setDishGroup(dishGroupInfo)
        } else {
            dishListFragment = fragmentManager.findFragmentByTag(DishListSortableFragment::class.java.simpleName)
                    as DishListSortableFragment? ?: DishListSortableFragment.newInstance(dishGroupInfo)
            addFragment(fragmentManager, dishListFragment!!, R.id.flVgdlDishList, false)
        }
    }

    override fun setLoading(loading: Boolean) {
        rootView.findViewById<SwipeRefreshLayout>(R.id.viewFgsDoubleList).isRefreshing = loading
    }

    private val noDataViewLazy by lazy { createNoDataView("暂无菜品") }
    override fun setEmptyState(empty: Boolean) = rootView.findViewById<SwipeRefreshLayout>(R.id.viewFgsDoubleList)
            .findViewById<FrameLayout>(R.id.flVgdlContainer).run {
                // Removing before adding keeps at most one copy of the lazily created view in the
                // container.
                removeView(noDataViewLazy)
                if (empty) {
                    addView(noDataViewLazy)
                }
            }

    private val networkErrorViewLazy by lazy { createNetworkErrorView() }
    override fun setNetworkErrorVisible(visible: Boolean) = rootView.findViewById<SwipeRefreshLayout>(R.id.viewFgsDoubleList)
            .findViewById<FrameLayout>(R.id.flVgdlContainer).run {
                removeView(networkErrorViewLazy)
                if (visible) {
                    addView(networkErrorViewLazy)
                }
            }

    companion object {
        fun newInstance(selectedIndex: Int) = DishSortFragment().withArguments {
            it.putInt("selected_index", selectedIndex)
        }
    }
}
