/*
 * Drives the screen that adds dishes to one dish group, named by mDishGroupUid. Each load first
 * fetches the group, keeps it in dishGroup, then fetches the filtered dish list and flattens it
 * into category headers followed by dish rows in items. Selection lives on the AddDishInfo rows
 * and is reset by every load, and updateFooter recomputes the footer buttons after each change.
 * Filter edits build up query but only take effect on applyFilter, clearFilter or refresh.
 * addDishes needs a group already loaded and reloads afterwards.
 */
package com.cyvonia.business.takeaway.container.dishmanage.adddish

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.event.DishChangedEvent
import com.cyvonia.business.takeaway.model.info.DishGroupInfo
import com.cyvonia.business.takeaway.model.info.DishInfo
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.tool.RxBus
import com.cyvonia.business.takeaway.tool.retryOnError
import com.cyvonia.business.takeaway.tool.subscribeOnMain
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class AddDishPresenterImpl(private val mView: AddDishContract.AddDishView, private val mDishGroupUid: String)
    : AddDishContract.AddDishPresenter {

    override fun attach() {
        // The first load starts before the change listener is set up.
        loadDishes(query)
        observeDishChanges()
    }

    private fun observeDishChanges() {
        disposables.add(
                RxBus.toObservable(DishChangedEvent::class.java)
                        .debounce(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe { refresh() })
    }

    private fun loadDishes(query: QueryInfo) {
        val phoneId = Store.Session.accountLoginInfo.phoneId
        val businessUid = Store.Session.currentBusinessUid
        val menuUid = Store.MenuHolder.currentMenuUid
        // pullDishes is only built here; it runs when flatMap subscribes to it after the group has
        // arrived, so dishGroup is set before any dish list is shown.
        val pullDishes = TakeawayApi.pullDishes(phoneId,
                businessUid,
                query.name,
                query.scenarios,
                query.status,
                query.categories)
        val groupThenDishes = TakeawayApi.pullDishGroup(phoneId, businessUid, menuUid, mDishGroupUid)
                .flatMap {
                    // Store the latest DishGroup to edit it later.
                    dishGroup = it
                    pullDishes
                }

        groupThenDishes.subscribeOnMain {
            mView.setLoading(true)
        }.retryOnError()
                .doOnSubscribe {
                    disposables.add(it)
                }.doOnSuccess {
                    mView.setLoading(false)
                    // The filter indicator follows the query this load used, not any later edits
                    // to query.
                    mView.setFilterActive(query.isFiltered)
                    buildItems(it.data)
                }.doOnError {
                    mView.showThrowableError(it, true, "获取菜品列表失败")
                }.subscribe()
    }

    private fun buildItems(dishes: List<DishInfo>) {
        // An empty result turns on the empty state, but the view still receives an empty list and
        // footer update below.
        if (dishes.isEmpty()) {
            mView.setEmptyState(true)
        }
        val items = mutableListOf<MultiItemEntity>()
        // groupBy keeps the order in which categories first appear, and dishes without a category
        // go under "未知": for A(X), B(null), C(X) the rows become X, A, C, 未知, B.
        val map = dishes.groupBy { it.category ?: "未知" }

        val categories = map.keys.toList()
        // The category filter choices come from the business's full category list, not from the
        // categories found in this result.
        mView.showCategories(Store.Session.currentBusiness.dishCategories)

        categories.forEach {
            items.add(ItemDishCategory(it))

            items.addAll(map[it]?.map { dish ->
                val inGroup = !dish.dishGroupUid.isNullOrBlank()
                AddDishInfo(dish, inGroup)
            }.orEmpty())
        }
        // Replacing items with new rows drops every earlier selection, because new AddDishInfo
        // rows start unselected.
        this.items = items
        mView.showDishes(items)
        updateFooter()
    }

    override fun toggleSelection(item: AddDishInfo) {
        item.isSelected = !item.isSelected
        updateFooter()
    }

    /**
     * Refreshes the select-all state and the submit button after the selection changed.
     */
    private fun updateFooter() {
        // This is true when any dish row is not yet in the group, whatever its selection state.
        val hasUnselectedItems = getUnselectedDishes().isNotEmpty()
        val isAllSelected = isAllSelected()
        mView.updateButtons(hasUnselectedItems, isAllSelected)

        val selectedDishes = getSelectedDishes()
        val hasSelectedItems = selectedDishes.isNotEmpty()
        mView.setSubmitEnabled(hasSelectedItems)
    }

    /**
     * copy is shallow, so copies of the query share the same HashSets, and updateFilter edits them
     * in place.
     */
    private var query: QueryInfo = QueryInfo()

    /**
     * items holds header and dish rows in the order they are displayed.
     */
    private var items = mutableListOf<MultiItemEntity>()

    /**
     * dishGroup stays null until the first group fetch succeeds; addDishes does nothing while it
     * is null.
     */
    private var dishGroup: DishGroupInfo? = null

    private val disposables = CompositeDisposable()

    override fun detach() {
        disposables.dispose()
    }

    override fun refresh() {
        loadDishes(query)
    }

    /**
     * Header rows count as true, so a list with no dish rows, or an empty list, counts as all
     * selected.
     */
    private fun isAllSelected(): Boolean {
        return items.all {
            if (it is AddDishInfo) {
                // A dish already in the group can't be clicked, so it counts as selected.
                it.isSelected || it.isInGroup
            } else {
                true
            }
        }
    }

    override fun setAllSelected(isSelected: Boolean) {
        items.forEach {
            // Rows already in the group are skipped, so clearing the selection never unchecks
            // them.
            if (it is AddDishInfo && !it.isInGroup) {
                it.isSelected = isSelected
            }
        }
        updateFooter()
    }

    override fun getSelectedDishes(): List<AddDishInfo> {
        // The filter keeps only AddDishInfo rows, which makes the unchecked cast hold.
        return items.filter { it is AddDishInfo && it.isSelected } as List<AddDishInfo>
    }

    /**
     * This returns every dish row not yet in the group, selected or not.
     */
    private fun getUnselectedDishes(): List<AddDishInfo> {
        return items.filter { it is AddDishInfo && !it.isInGroup } as List<AddDishInfo>
    }

    override fun addDishes(toAdd: List<String>) {
        val menuUid = Store.MenuHolder.currentMenuUid
        dishGroup?.let {
            // Keep the dishes already in the group and append the new ones.
            val dishes = it.dishes?.map { dish -> dish.uid }?.toMutableList() ?: mutableListOf()
            dishes.addAll(toAdd)
            TakeawayApi.updateDishGroup(Store.Session.accountLoginInfo.phoneId,
                    Store.Session.currentBusinessUid,
                    menuUid,
                    it.uid,
                    it.name,
                    dishes)
                    .subscribeOnMain {
                        mView.setLoadingIndicator(true, "添加菜品")
                    }
                    .retryOnError()
                    .doOnSubscribe { disposables.add(it) }
                    .doOnSuccess {
                        mView.setLoadingIndicator(false)
                        mView.onAddSuccess()
                        // The reload fetches the group again, so a later add builds on the updated
                        // dish list.
                        refresh()
                    }
                    .doOnError { mView.showThrowableError(it, message = "添加菜品失败") }
                    .subscribe()
        }
    }

    data class QueryInfo(val name: String? = null,
                         val scenarios: HashSet<String> = hashSetOf(),
                         val status: HashSet<String> = hashSetOf(),
                         val categories: HashSet<String> = hashSetOf()) {

        /**
         * A query with a null or empty name and all three sets empty counts as unfiltered.
         */
        val isFiltered: Boolean
            get() = !this.name.isNullOrEmpty() || scenarios.isNotEmpty() ||
                    status.isNotEmpty() || categories.isNotEmpty()
    }

    override fun clearFilter() {
        // Clearing resets every criterion and reloads at once, unlike the other filter edits.
        query = QueryInfo()
        loadDishes(query)
    }

    override fun applyFilter() {
        loadDishes(query)
    }

    override fun filterByName(dishName: String) {
        // This only records the name; the list changes when applyFilter is called.
        query = query.copy(name = dishName)
    }

    override fun updateFilter(isChecked: Boolean, filter: Any) {
        // A filter of any other type matches no branch and leaves query unchanged.
        when (filter) {
            is Constants.Dish.Scenarios -> {
                val scenarios = query.scenarios
                if (isChecked) {
                    scenarios.add(filter.value)
                } else {
                    scenarios.remove(filter.value)
                }
                query = query.copy(scenarios = scenarios)
            }
            is Constants.Dish.Status -> {
                val status = query.status
                if (isChecked) {
                    status.add(filter.value)
                } else {
                    status.remove(filter.value)
                }
                query = query.copy(status = status)
            }
            is String -> {
                val categories = query.categories
                if (isChecked) {
                    categories.add(filter)
                } else {
                    categories.remove(filter)
                }
                query = query.copy(categories = categories)
            }
        }
    }

}
