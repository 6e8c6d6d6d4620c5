/*
 * Shows the current menu's dish groups in a pull-to-refresh list with an add button, and sends
 * rename, add and delete taps to an editor fragment or a confirmation dialog. It builds the list
 * and refresh layout, then calls presenter.attach, which pushes the stored groups back through
 * showGroups. Deletes and edits come back as onGroupDeleted and refreshGroups. Both set
 * dataChanged, so pressing back posts GroupListChangedEvent before the host activity closes.
 */
package com.cyvonia.business.takeaway.container.dishmanage.groupmanage

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.ResourceIds.ViewIds
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.container.dishmanage.editgroupname.EditGroupNameFragment
import com.cyvonia.business.takeaway.container.dishmanage.groupmanage.GroupManageContract.GroupManagePresenter
import com.cyvonia.business.takeaway.container.dishmanage.groupmanage.GroupManageContract.GroupManageView
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.event.GroupListChangedEvent
import com.cyvonia.business.takeaway.model.info.DishGroupInfo
import com.cyvonia.business.takeaway.tool.EventTracker
import com.cyvonia.business.takeaway.tool.RxBus
import com.cyvonia.business.takeaway.tool.onClickThrottled
import com.cyvonia.business.takeaway.tool.onItemChildClickThrottled
import com.cyvonia.business.uilib.util.DialogUtils
import com.cyvonia.business.uilib.util.FragmentNavigator
import com.cyvonia.business.uilib.util.ResourceUtils

class GroupManageFragment : BaseFragment(), GroupManageView {

    private var adapter: GroupManageAdapter? = null

    // Set once groups were deleted or edited, so the previous page is told on exit
    private var dataChanged: Boolean = false

    /**
     * Both placeholder views are built on first use and then reused, so switching between them
     * with setEmptyView never recreates them.
     */
    private val noDataView: View by lazy {
        createNoDataView("暂无分组")
    }

    private val networkErrorView: View by lazy {
        createNetworkErrorView()
    }

    /**
     * Casts the base class's mPresenter each time it is read, and throws if that holds anything
     * but a GroupManagePresenter.
     */
    private val presenter: GroupManagePresenter
        get() = mPresenter as GroupManagePresenter

    override fun createPresenter(): BasePresenter {
        return newPresenter()
    }

    fun newPresenter(): GroupManagePresenterImpl {
        return GroupManagePresenterImpl(this)
    }

    private lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_group_manage, container, false)
        setUpHeadBar(rootView, "分组管理")
        setupRecyclerView()
        setupRefreshLayout()
        // attach runs last because it calls showGroups at once, and showGroups needs the adapter
        // and its empty view already set up.
        presenter.attach()
        return rootView
    }

    private fun setupRefreshLayout() {
        rootView.findViewById<SwipeRefreshLayout>(ViewIds.srlFgmContainer).apply {
            setColorSchemeColors(ResourceUtils.getColor(R.color.brand_color_blue))
            // A pull refetches the menu, and the presenter turns the spinner off again when it
            // shows the groups.
            setOnRefreshListener { presenter.refreshMenu() }
        }

        rootView.findViewById<FrameLayout>(ViewIds.flFgmAdd).onClickThrottled(disposables) {
            openNewGroupEditor()
        }
    }

    private fun openNewGroupEditor() {
        EventTracker.trackAddGroup("分组管理页面点新建分组")
        // No group is passed here, unlike the rename path, so the editor starts blank.
        val editGroupFragment = EditGroupNameFragment.newInstance()
        FragmentNavigator.addFragment(
            fragmentManager, editGroupFragment, R.id.contentFrame, isReplace = false
        )
    }

    private fun setupRecyclerView() {
        val rvList = rootView.findViewById<RecyclerView>(ViewIds.rvFgmList)
        rvList.layoutManager = LinearLayoutManager(context)
        adapter = GroupManageAdapter(emptyList())
        adapter!!.setEmptyView(noDataView)
        // The header row takes adapter position 0, and onGroupDeleted has to add that offset back
        // when it removes a row.
        adapter!!.setHeaderView(View.inflate(activity, R.layout.item_header_gap, null))
        adapter!!.onItemChildClickThrottled(
            disposables,
            onClick = { itemAdapter, view, position ->
                when (view.id) {
                    R.id.tvIggRename -> openRenameEditor(position)
                    // The cast assumes every row is a DishGroupInfo. The dialog gets the group
                    // itself, and position is kept for removing it from the store and the list
                    // after the server confirms.
                    R.id.tvIggDel -> confirmDeleteGroup(position, itemAdapter.getItem(position) as DishGroupInfo)
                }
            }
        )
        rvList.adapter = adapter
        rvList.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
    }

    private fun confirmDeleteGroup(position: Int, groupInfo: DishGroupInfo) {
        // The delete request is sent only from the positive button, because no callback is given
        // for the negative one.
        val callback = MaterialDialog.SingleButtonCallback { _, _ -> presenter.deleteGroup(position, groupInfo) }
        DialogUtils.showCustomDialog(
            activity,
            "确定删除“${groupInfo.name}”？",
            "确认",
            "取消",
            onPositiveCallback = callback
        ).setContent("该组及组内商品将一同被删除，删除后无法撤回，请确认是否删除？")
    }

    private fun openRenameEditor(position: Int) {
        // Reads the group from the shared store by position, so the store list must stay in the
        // same order as the adapter's rows.
        val groupInfo = Store.MenuHolder.dishGroups[position]
        val editGroupFragment = EditGroupNameFragment.newInstance(groupInfo)
        FragmentNavigator.addFragment(
            fragmentManager, editGroupFragment, R.id.contentFrame, isReplace = false
        )
    }

    override fun handleBackPressed(): Boolean {
        if (dataChanged) {
            RxBus.post(GroupListChangedEvent())
        }
        closeHostActivity()
        return true
    }

    override fun showGroups(list: List<DishGroupInfo>) {
        // An empty result puts the no-data view back in place of a network-error view set earlier.
        if (list.isEmpty()) {
            setEmptyState(true)
        }
        adapter?.setNewData(list)
    }

    override fun onGroupDeleted(position: Int) {
        dataChanged = true
        showToast("删除分组成功！")
        // headerLayout holds the header views. With the one header added in setupRecyclerView,
        // deleting data index 2 removes adapter position 3.
        val headerCount = adapter?.headerLayout?.childCount ?: 0
        adapter?.notifyItemRemoved(headerCount + position)
    }

    override fun refreshGroups() {
        // Runs when a group was edited elsewhere. Every row is redrawn from the current data
        // without contacting the server.
        dataChanged = true
        adapter?.notifyDataSetChanged()
    }

    override fun setLoading(loading: Boolean) {
        rootView.findViewById<SwipeRefreshLayout>(ViewIds.srlFgmContainer).isRefreshing = loading
    }

    override fun setEmptyState(visible: Boolean) {
        // This method and setNetworkErrorVisible act only on true, and false leaves the current
        // empty view in place.
        if (visible) adapter?.setEmptyView(noDataView)
    }

    override fun setNetworkErrorVisible(visible: Boolean) {
        if (visible) adapter?.setEmptyView(networkErrorView)
    }

    companion object {

        fun newInstance(): GroupManageFragment {
            return GroupManageFragment()
        }
    }
}
