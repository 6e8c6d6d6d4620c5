/*
 * Shows the dishes that can be added to one dish group, lets the user tick some and submit their
 * uids, and offers a right-side drawer of filter chips plus a name search. User actions are passed
 * to the presenter. The presenter answers through the view callbacks further down: showDishes,
 * setFilterActive, updateButtons, setSubmitEnabled, setLoading, setNetworkErrorVisible and
 * onAddSuccess. rootView must be inflated and set up before the presenter is attached, because
 * every callback reads rootView. On back press a DishesAddedEvent is posted only if some add
 * succeeded.
 */
package com.cyvonia.business.takeaway.container.dishmanage.adddish

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.container.dishmanage.dishInfo.DishInfoFragment
import com.cyvonia.business.takeaway.model.event.DishesAddedEvent
import com.cyvonia.business.takeaway.tool.EventTracker
import com.cyvonia.business.takeaway.tool.RxBus
import com.cyvonia.business.takeaway.tool.onClickThrottled
import com.cyvonia.business.takeaway.tool.onItemChildClickThrottled
import com.cyvonia.business.uilib.util.DrawableUtils
import com.cyvonia.business.uilib.util.FragmentBundler
import com.cyvonia.business.uilib.util.FragmentNavigator
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.widget.SimpleTextWatcher
import com.cyvonia.business.uilib.widget.flowlayout.FlowLayout
import kotlinx.android.synthetic.main.fragment_add_dish.view.*
import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class AddDishFragment : BaseFragment(), AddDishContract.AddDishView {
    companion object {
        /**
         * Both values are stored under keys that newPresenter and setupHeader read back, so the
         * key strings must stay identical in all three places.
         */
        fun newInstance(dishGroupUid: String, dishGroupName: String): AddDishFragment {
            return FragmentBundler.withArguments(AddDishFragment()) {
                it.putString("dish_group_uid", dishGroupUid)
                it.putString("dish_group_name", dishGroupName)
            }
        }
    }

    /**
     * Built once, on first use, and shared by setEmptyState and setFilterActive; the latter
     * rewrites its text when the view is a TextView.
     */
    private val emptyViewLazy by lazy {
        createNoDataView("暂无菜品")
    }
    /**
     * Retry on the error view calls refresh, the same as a swipe-to-refresh.
     */
    private val networkErrorViewLazy by lazy {
        createNetworkErrorView {
            addDishPresenter.refresh()
        }
    }

    private lateinit var rootView: View

    private var adapter: AddDishListAdapter? = null
    /**
     * Holds every filter chip from all three flow layouts, so the clear action can uncheck them
     * together.
     */
    private val checkBoxes = HashSet<CheckBox>()
    private var badgeView: Badge? = null
    /**
     * Read when the fragment object is constructed, not when its view is built.
     */
    private val margin = ResourceUtils.getDimenPixelSize(R.dimen.size_10)

    /**
     * The cast relies on the presenter from createPresenter implementing the contract; a
     * ClassCastException would surface on first use.
     */
    private val addDishPresenter: AddDishContract.AddDishPresenter
        get() = presenter as AddDishContract.AddDishPresenter

    /**
     * Both !! throw if the fragment was not created through newInstance or the uid argument is
     * missing.
     */
    fun newPresenter(): AddDishPresenterImpl =
            AddDishPresenterImpl(this, arguments!!.getString("dish_group_uid")!!)

    override fun createPresenter(): BasePresenter = newPresenter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Assigned before setupViews because every setup helper dereferences this lateinit field.
        rootView = inflater.inflate(R.layout.fragment_add_dish, container, false)

        setupViews()

        // Attached last so that presenter callbacks find the adapter and views already in place.
        addDishPresenter.attach()

        return rootView
    }

    private fun setupViews() {
        setupHeader()

        setupContentViews()

        setupFilterViews()
    }

    private fun setupHeader() {
        val title = arguments!!.getString("dish_group_name")
        setUpHeadBar(rootView, title, "筛选", {
            EventTracker.trackAddDish("筛选")
            toggleDrawer()
        })
        // The badge sits on the head bar's action button and starts hidden; setFilterActive later
        // shows or hides it.
        badgeView = QBadgeView(context)
            .bindTarget(rootView.hbAction)
            .setBadgePadding(3f, true)
            .setShowShadow(false)
            .setGravityOffset(8f, 8f, true)
        badgeView?.hide(false)
    }

    private fun setupContentViews() {
        rootView.srlFagContainer.setColorSchemeColors(ResourceUtils.getColor(R.color.brand_color_blue))
        rootView.srlFagContainer.setOnRefreshListener {
            addDishPresenter.refresh()
        }

        rootView.rvFagList.layoutManager = LinearLayoutManager(context)

        // Starts empty; rows arrive later through showDishes.
        adapter = AddDishListAdapter(emptyList())
        adapter?.setEmptyView(emptyViewLazy)

        adapter?.run {
            onItemChildClickThrottled(disposables) { quickAdapter, view, position ->
                val item = quickAdapter.getItem(position)
                // Entries that are not AddDishInfo, such as other multi-item types, ignore child
                // clicks.
                if (item !is AddDishInfo) return@onItemChildClickThrottled
                when (view.id) {
                    R.id.cbIgatgCheckBox -> {
                        addDishPresenter.toggleSelection(item)
                    }
                    R.id.tvIgatgInfo -> {
                        EventTracker.trackAddDish("详情")
                        openDishInfo(item)
                    }
                }
            }
        }

        adapter?.bindToRecyclerView(rootView.rvFagList)

        rootView.rvFagList.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        // Stays disabled until the presenter calls setSubmitEnabled(true).
        rootView.tvFagConfirmAdd.isEnabled = false

        // The row click flips the box itself and sends the new state to the presenter. It then
        // rebinds every row so each item's check box shows the new selection.
        rootView.llFagSelectAll.onClickThrottled(disposables, 200L) {
            EventTracker.trackAddDish("全选")
            rootView.cbFagSelectAll.isChecked = !rootView.cbFagSelectAll.isChecked

            addDishPresenter.setAllSelected(rootView.cbFagSelectAll.isChecked)

            adapter?.notifyDataSetChanged()
        }


        val radius = ResourceUtils.getDimenPixelSize(R.dimen.size_2).toFloat()
        val strokeWidth = ResourceUtils.getDimenPixelSize(R.dimen.size_1)
        val stroke = ResourceUtils.getColor(R.color.grey_ea)


        //全选框默认背景
        val normalBackground = DrawableUtils.createRoundedDrawable(Color.WHITE,
                radius,
                strokeWidth,
                stroke)
        // Same shape and stroke as the normal background but with a grey fill; the state list
        // drawable switches to it while pressed.
        val pressedBackground =
            DrawableUtils.createRoundedDrawable(
                ResourceUtils.getColor(R.color.grey_fa),
                radius,
                strokeWidth,
                stroke
            )
        rootView.llFagSelectAll.background = DrawableUtils.createStateListDrawable(normalBackground, pressedBackground)

        //添加按钮点击事件
        rootView.tvFagConfirmAdd.onClickThrottled(disposables) {
            EventTracker.trackAddDish("确认添加")
            // The selection is read at click time, so it reflects any filtering done since.
            submitSelectedDishes(addDishPresenter.getSelectedDishes())
        }
    }

    private fun setupFilterViews() {
        //适用场景
        addFilterChip(rootView.flFagScenarios, Constants.Dish.Scenarios.DINE_IN, false)
        addFilterChip(rootView.flFagScenarios, Constants.Dish.Scenarios.TAKE_AWAY)

        //状态
        addFilterChip(rootView.flFagStatus, Constants.Dish.Status.IN_STOCK)
        addFilterChip(rootView.flFagStatus, Constants.Dish.Status.OUT_OF_STOCK)

        rootView.etFagDishName.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                addDishPresenter.filterByName(s.toString())
            }
        })

        // Unchecking a ticked chip fires its listener, which calls updateFilter(false, filter) for
        // it. Clearing the text also fires afterTextChanged with an empty string, and only then
        // does clearFilter run.
        rootView.tvFagClearQuery.onClickThrottled(disposables) {
            checkBoxes.forEach {
                it.isChecked = false
            }
            rootView.etFagDishName.setText("")
            addDishPresenter.clearFilter()
        }

        // Chip and name changes are only collected until this button applies them.
        rootView.tvFagFilter.onClickThrottled(disposables) {
            addDishPresenter.applyFilter()
        }
    }

    override fun showCategories(categories: List<String>) {
        // Chips are created only on the first call, so later category lists are ignored and the
        // existing chips keep their checked state.
        if (rootView.flFagCategories.childCount == 0) {
            categories.forEach { category ->
                addFilterChip(rootView.flFagCategories, category)
            }
        }
    }

    /**
     * The original filter object, not its label, goes to updateFilter. Types other than the two
     * enums and String are skipped without adding a chip.
     */
    private fun addFilterChip(parent: FlowLayout, filter: Any, enable: Boolean = true) {
        val text = when (filter) {
            is Constants.Dish.Scenarios -> filter.hint
            is Constants.Dish.Status -> filter.hint
            is String -> filter
            else -> return
        }

        // Inflated without a parent, so the layout params from the XML root are not kept;
        // applyMargins supplies new ones.
        val checkbox =
            View.inflate(parent.context, R.layout.item_add_dish_by_filter, null) as CheckBox
        checkbox.setOnCheckedChangeListener { _, checked ->
            addDishPresenter.updateFilter(checked, filter)
        }
        checkbox.text = text
        checkbox.isEnabled = enable

        applyMargins(checkbox)

        checkBoxes.add(checkbox)
        parent.addView(checkbox)
    }

    private fun applyMargins(view: View) {
        val layoutParam = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Only top and right get the gap, so chips are spaced from the row above and from their
        // right neighbour.
        layoutParam.setMargins(
            0,
            margin,
            margin,
            0
        )

        view.layoutParams = layoutParam
    }

    private fun toggleDrawer() {
        if (rootView.dlFagDrawer.isDrawerOpen(Gravity.END)) {
            rootView.dlFagDrawer.closeDrawer(Gravity.END)
        } else {
            rootView.dlFagDrawer.openDrawer(Gravity.END)
        }
    }

    private fun submitSelectedDishes(
        selectedDishes: List<AddDishInfo>
    ) {
        // An empty selection only shows a toast, and the presenter is not called.
        if (selectedDishes.isEmpty()) {
            showToast("没有选中的菜品！")
        } else {
            // For example, two ticked dishes give a list of their two uids, in selection-list
            // order.
            val selectedDishUids = selectedDishes.map {
                it.dishInfo.uid
            }
            addDishPresenter.addDishes(selectedDishUids)
        }
    }

    private fun openDishInfo(item: AddDishInfo) {
        // Added on top of contentFrame with isReplace false, so this fragment and its selection
        // stay underneath.
        val fragment: DishInfoFragment =
            DishInfoFragment.newInstance("type_select", item.dishInfo.uid)
        FragmentNavigator.addFragment(
            fragmentManager,
            fragment,
            R.id.contentFrame,
            isReplace = false
        )
    }

    override fun showDishes(dishes: List<MultiItemEntity>) {
        adapter?.setNewData(dishes)
    }

    override fun setFilterActive(active: Boolean) {
        // The empty view and error state are reset first. With active true the badge gets empty
        // text; with active false it is hidden.
        setEmptyState(true)
        setNetworkErrorVisible(false)
        LogUtils.debug(logTag, "updateQueryHint", active)
        if (active) {
            badgeView?.setBadgeText("")
        } else {
            badgeView?.hide(false)
        }

        rootView.dlFagDrawer.closeDrawer(Gravity.END)

        // Only the shared empty view changes, and only if it is a TextView.
        val message = if (active) "暂无符合筛选条件的菜品" else "暂无菜品"
        emptyViewLazy.let {
            (it as? TextView)?.text = message
        }
    }

    override fun onAddSuccess() {
        showToast("添加成功！")
        // Read by handleBackPressed to decide whether to broadcast the change.
        added = true
    }

    override fun updateButtons(allSelectButtonEnabled: Boolean, checked: Boolean) {
        // Each property is written only when it differs from the requested state.
        if (rootView.cbFagSelectAll.isChecked != checked) {
            rootView.cbFagSelectAll.isChecked = checked
        }
        if (rootView.cbFagSelectAll.isEnabled != allSelectButtonEnabled) {
            rootView.cbFagSelectAll.isEnabled = allSelectButtonEnabled
        }
    }

    override fun setSubmitEnabled(enabled: Boolean) {
        if (rootView.tvFagConfirmAdd.isEnabled != enabled) {
            rootView.tvFagConfirmAdd.isEnabled = enabled
        }
    }

    private var added: Boolean = false

    /**
     * Always returns true and closes the host activity instead of popping a fragment.
     */
    override fun handleBackPressed(): Boolean {
        if (added) {
            RxBus.post(DishesAddedEvent())
        }
        closeHostActivity()
        return true
    }

    override fun setLoading(loading: Boolean) {
        rootView.srlFagContainer.isRefreshing = loading
    }

    override fun setNetworkErrorVisible(visible: Boolean) {
        // Swipe refresh is disabled while the error view shows, so retrying goes through that
        // view.
        rootView.srlFagContainer.isEnabled = !visible

        // Passing false does not restore the empty view; setEmptyState and setFilterActive do
        // that.
        if (visible) {
            adapter?.setEmptyView(networkErrorViewLazy)
        }
    }

    override fun setEmptyState(empty: Boolean) {
        // False leaves whichever empty view is current.
        if (empty) {
            adapter?.setEmptyView(emptyViewLazy)
        }
    }
}
