package com.cyvonia.business.takeaway.container.dishmanage.dishsort

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.model.event.DishMovedEvent
import com.cyvonia.business.takeaway.model.event.DishSortChangedEvent
import com.cyvonia.business.takeaway.model.info.DishGroupInfo
import com.cyvonia.business.takeaway.model.info.DishInfo
import com.cyvonia.business.takeaway.tool.EventTracker
import com.cyvonia.business.takeaway.tool.RxBus
import com.cyvonia.business.takeaway.tool.onItemChildClickThrottled
import com.cyvonia.business.uilib.recyclerview.itemtouchhelper.DefaultItemTouchHelperCallback
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.util.safeThrow
import com.cyvonia.business.uilib.util.withArguments
import com.cyvonia.business.uilib.widget.CustomFontTextView
import java.util.Collections

/**
 * Reorders one group's dishes by drag or pin-to-top. Each move posts DishMovedEvent; leaving with
 * a changed order posts DishSortChangedEvent.
 */
class DishListSortableFragment : BaseFragment(), DishListSortableContract.DishListSortableView {

    companion object {
        fun newInstance(dishGroupInfo: DishGroupInfo): DishListSortableFragment {
            return DishListSortableFragment()
                    .withArguments { it.putParcelable("dish_group_info", dishGroupInfo) }
        }
    }

    private lateinit var mRoot: View
    private var listAdapter: DishListSortableAdapter? = null

    override fun createPresenter(): DishListSortableContract.DishListSortablePresenter {
        // Only set by newInstance; without it, assigning to a non-null type throws.
        val info: DishGroupInfo = arguments.getParcelable("dish_group_info")
        return DishListSortablePresenterImpl(this, info)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        mRoot = inflater.inflate(R.layout.fragment_dish_list_sortable, container, false)

        setUpHeadBar(mRoot, "菜品排序")

        setUpView()

        // Runs after setUpView, so setDishes finds listAdapter set if attach pushes data.
        presenter.attach()

        return mRoot
    }

    private fun setUpView() {
        val adapter = DishListSortableAdapter(emptyList())

        adapter.setEmptyView(createNoDataView("暂无菜品"))
        mRoot.findViewById<RecyclerView>(R.id.rvFglsList).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        listAdapter = adapter


        val itemTouchHelpCallback: DefaultItemTouchHelperCallback = DefaultItemTouchHelperCallback()
        itemTouchHelpCallback.setOnMoveListener { fromPosition, toPosition ->
            LogUtils.debug(logTag, "itemTouchHelpCallback onMove", fromPosition, toPosition)
            // Keeps the backing data in the displayed order; notifyItemMoved then moves the row
            // without a full rebind.
            Collections.swap(adapter.data, fromPosition, toPosition)
            adapter.notifyItemMoved(fromPosition, toPosition)
            // Posted on every move callback, so one drag can send several events.
            RxBus.post(DishMovedEvent())
            true
        }
        itemTouchHelpCallback.setLongPressDragEnabled(true)
        ItemTouchHelper(itemTouchHelpCallback).attachToRecyclerView(mRoot.findViewById(R.id.rvFglsList))


        adapter.onItemChildClickThrottled(disposables) { quickAdapter, view, position ->
            when (view.id) {
                R.id.tvIdgsTop -> {
                    EventTracker.trackDishSort("点击置顶")
                    // The first row is already on top, so nothing moves and no event is posted.
                    if (position != 0) {
                        val data = quickAdapter.data
                        // Remove-then-insert shifts the rows above down by one, e.g. pinning c in
                        // [a, b, c] gives [c, a, b], where a swap would give [c, b, a].
                        data.add(0, data.removeAt(position))
                        quickAdapter.notifyItemMoved(position, 0)
                        RxBus.post(DishMovedEvent())
                    }
                }
            }

        }
    }

    override fun setGroupName(name: String) {
        mRoot.findViewById<CustomFontTextView>(R.id.tvFglsGroupName).text = name
    }

    override fun setDishes(list: List<DishInfo>) {
        // A call before setUpView is reported through safeThrow instead of being silently dropped.
        listAdapter?.setNewData(list)
                ?: NullPointerException("mAdapter == null").safeThrow()
    }

    override fun handleBackPressed(): Boolean {
        val orderChanged = presenter.isSaved()
        // Listeners are only told when the presenter reports a changed order; false is returned
        // either way.
        if (orderChanged) {
            RxBus.post(DishSortChangedEvent())
        }
        return false
    }
}
