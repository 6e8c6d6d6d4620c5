/*
 * Shows the dish groups held in Store.MenuHolder as a vertical list and reports the chosen group
 * to the host through the replaceable onItemClick callback. The starting index comes from the
 * arguments set by newInstance. onCreateView builds the list and then calls refreshData, which
 * loads the groups, clamps the index and fires onItemClick for that group. Taps on a row update
 * both the adapter's highlighted position and selectedIndex, so getSelectedIndex can be read back
 * later, for example to pass to newInstance again.
 */
package com.cyvonia.business.takeaway.container.dishmanage.dishgrouplist

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseFragmentSimple
import com.cyvonia.business.takeaway.container.dishmanage.DishTypeListAdapter
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.info.DishGroupInfo
import com.cyvonia.business.takeaway.tool.ToastHelper
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.util.withArguments
import kotlinx.android.synthetic.main.fragment_dish_group_list.view.*

class DishGroupListFragment : BaseFragmentSimple() {

    // Hosts replace this to react to a selection, and the default only logs it. It is called both
    // on taps and on every refreshData that finds a non-empty list.
    var onItemClick: (dishGroupInfo: DishGroupInfo) -> Unit = {
        LogUtils.info(logTag, "mOnItemClick", it)
    }

    private lateinit var root: View
    private var adapter: DishTypeListAdapter? = null
    private var selectedIndex: Int = 0// 默认选择第一个

    init {
        setupViewPageTrack(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the key is absent, Bundle.getInt returns 0, which is the first group.
        selectedIndex = arguments.getInt("selected_index")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_dish_group_list, container, false)
        setUpRecyclerView()
        refreshData()
        return root
    }

    private fun setUpRecyclerView() {
        root.rvfgglList.layoutManager = LinearLayoutManager(context)
        root.rvfgglList.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        val adapter = DishTypeListAdapter(listOf())
        root.rvfgglList.adapter = adapter
        this.adapter = adapter
        // Rows that are not DishGroupInfo are ignored and leave the selection unchanged.
        adapter.setOnItemClickListener { baseQuickAdapter, view, position ->
            val info = baseQuickAdapter.getItem(position)
            if (info is DishGroupInfo) {
                adapter.apply { selectedPosition = position }
                selectedIndex = position
                onItemClick(info)
            }
        }
    }

    fun refreshData() {
        val dishGroupInfoList = Store.MenuHolder.dishGroups
        adapter?.setNewData(dishGroupInfoList as List<com.chad.library.adapter.base.entity.MultiItemEntity>)
        if (dishGroupInfoList.size > 0) {
            // An index outside the new list falls back to 0, so the lookup below cannot go out of
            // range. For example, a stored index of 4 with only 3 groups left becomes 0.
            if (selectedIndex < 0 || selectedIndex > dishGroupInfoList.size - 1) {
                selectedIndex = 0
            }
            adapter?.selectedPosition = selectedIndex
            onItemClick(dishGroupInfoList[selectedIndex])
        } else {
            // With no groups, onItemClick is not called and selectedIndex keeps its old value.
            ToastHelper.showToast("还没有设置分组！")
        }
    }

    fun getSelectedIndex() = selectedIndex

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(selectedIndex: Int = 0) = withArguments(DishGroupListFragment()) {
            it.putInt("selected_index", selectedIndex)
        }
    }
}
