/*
 * Shows one dish's details and, in edit mode, lets the user change its image, group, description,
 * SKUs and properties. The presenter is built from the fragment arguments, which also set the
 * screen's mode. onCreateView lays out the rows and list adapters and wires the clicks, and only
 * then attaches the presenter, whose results come back through the View contract methods. Each
 * editor opens over this screen with the presenter's current value, then writes its result back
 * into the presenter and the matching row. A successful save marks the dish modified, so leaving
 * the screen broadcasts a change event.
 */
package com.cyvonia.business.takeaway.container.dishmanage.dishInfo

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.ResourceIds.ViewIds
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.container.dishmanage.changegroup.ChangeGroupDialogFragment
import com.cyvonia.business.takeaway.container.dishmanage.editDishDescription.EditDishDescriptionFragment
import com.cyvonia.business.takeaway.container.dishmanage.editproperty.EditPropertyFragment
import com.cyvonia.business.takeaway.container.dishmanage.editsku.EditSkuFragment
import com.cyvonia.business.takeaway.model.event.DishInfoChangedEvent
import com.cyvonia.business.takeaway.tool.EventTracker
import com.cyvonia.business.takeaway.tool.RxBus
import com.cyvonia.business.takeaway.tool.onClickThrottled
import com.cyvonia.business.uilib.imageloader.ChangeImageDialog
import com.cyvonia.business.uilib.imageloader.ImagePicker
import com.cyvonia.business.uilib.util.DrawableUtils
import com.cyvonia.business.uilib.util.ImageLoader
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.util.FragmentNavigator
import com.cyvonia.business.uilib.util.withArguments
import com.cyvonia.business.uilib.widget.CustomFontTextView
import com.cyvonia.business.uilib.widget.RoundCornerButton

/**
 *菜品的详细信息碎片
 */
class DishInfoFragment :
    BaseFragment(),
    DishInfoContract.View {
    /**
     * Inflated in onCreateView, and every lookup below goes through it, so a view method called
     * before onCreateView fails on the uninitialized lateinit property.
     */
    private lateinit var rootView: View

    /**
     * Both adapters are created in setUpView and stay null until then. While they are null,
     * showSkus and showProperties skip the update.
     */
    private var skuAdapter: DishInfoAdapter? = null//设置适配器
    private var propertyAdapter: DishInfoAdapter? = null//设置属性适配器

    /**
     * This is set only by onSaved, after a save succeeds. On back press it decides whether
     * DishInfoChangedEvent is broadcast.
     */
    private var modified = false//菜品是否被修改了

    /**
     * Lazy, so the overlay is built once, on its first use in setEmptyState, and that same
     * instance is then removed and re-added as the state changes.
     */
    private val noDataView: View by lazy { createNoDataView("暂无数据") }//设置无数据试图

    /**
     * Built on first use in setNetworkErrorVisible and reused in the same way as noDataView.
     */
    private val networkErrorView: View by lazy { createNetworkErrorView() }//网络错误试图

    override fun createPresenter(): DishInfoContract.Presenter {
        return newPresenter()
    }

    /**
     * setUpView and setUpListener branch on this mode, so newPresenter must replace it from the
     * arguments before onCreateView runs; until then it holds the edit mode. A value other than
     * the two handled ones gets neither branch.
     */
    private var type = "type_edit"

    /**
     * 创建获取中间数据的方法
     */
    fun newPresenter(): DishInfoContract.Presenter {
        // Both keys are the ones newInstance writes, and the uid is handed straight to the
        // presenter.
        type = arguments.getString("type")
        val dishUid = arguments.getString("dish_uid")
        return DishInfoPresenter(this, dishUid)
    }

    companion object {
        /**
         * Stores the mode and dish uid as arguments, which is the only place newPresenter reads
         * them from.
         */
        fun newInstance(type: String, dishUid: String) =
            DishInfoFragment().withArguments {
                it.putString("type", type)
                it.putString("dish_uid", dishUid)
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_dish_info, container, false)
        setUpView()
        setUpListener()
        // Attached last, after setUpView has created the adapters and the empty overlay, so
        // results delivered to showSkus or setEmptyState find their views ready.
        presenter.attach()
        return rootView
    }

    /**
     * 设置点击时触发的方法
     */
    private fun setUpListener() {

        // Only edit mode gets click handlers. In select mode the rows, image button and group row
        // stay inert, matching the arrows that setUpView hides.
        when (type) {
            "type_edit" -> {
                // Throttled clicks are tied to the fragment's disposables. The dialog's two
                // actions call ImagePicker with different flags, and the chosen image returns
                // through onActivityResult.
                rootView.findViewById<RoundCornerButton>(ViewIds.btnFgiChangeImage).onClickThrottled(disposables = disposables) {
                    EventTracker.trackEditDish("更换图片")
                    ChangeImageDialog(context, {
                        ImagePicker.pickOrCaptureImage(this, false, "com.cyvonia.business.takeaway.fileProvider")
                    }, {
                        ImagePicker.pickOrCaptureImage(this, true)
                    }).show()
                }

                rootView.findViewById<View>(ViewIds.llFgiSku).onClickThrottled(disposables = disposables) {
                    EventTracker.trackEditDish("菜品规格")
                    showSkuFragment()
                }
                rootView.findViewById<View>(ViewIds.llFgiProperty).onClickThrottled(disposables = disposables) {
                    EventTracker.trackEditDish("菜品属性")
                    showPropertyFragment()
                }
                rootView.findViewById<View>(ViewIds.llFgiDescription).onClickThrottled(disposables = disposables) {
                    EventTracker.trackEditDish("菜品描述")
                    showEditDescriptionFragment()
                }
                rootView.findViewById<View>(R.id.llFgiGroup).onClickThrottled(disposables = disposables) {
                    // The dialog gets the presenter's current group uid. A choice updates the
                    // presenter first and then the row's detail text, without reloading the dish.
                    val dialog = ChangeGroupDialogFragment.newInstance(presenter.getGroupUid(), "编辑菜品页面点新建分组")
                    dialog.mOnSelectedListener = {
                        presenter.setGroupUid(it.uid)
                        rootView.findViewById<View>(R.id.llFgiGroup).findViewById<CustomFontTextView>(ViewIds.tvVgiphDetail).text = it.name
                    }
                    dialog.show(fragmentManager, ChangeGroupDialogFragment::class.java.simpleName)
                }

            }
            "type_select" -> {
            }
        }
        //下拉刷新和刷新获取数据
        rootView.findViewById<SwipeRefreshLayout>(ViewIds.srlFgiContainer)
            .setColorSchemeColors(ResourceUtils.getColor(R.color.brand_color_blue))
        // Pull to refresh works in both modes and asks the presenter to reload; setLoading drives
        // the spinner.
        rootView.findViewById<SwipeRefreshLayout>(ViewIds.srlFgiContainer).setOnRefreshListener {
            presenter.reload()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On success the image is previewed at once from its uri while the file goes to the
        // presenter. On failure the old image and the presenter's path stay as they were, and only
        // a toast is shown.
        ImagePicker.handleActivityResult(
            this,
            requestCode,
            resultCode,
            data,
            0,
            onCropImageSuccess = { uri, file ->
                Glide.with(activity).load(uri).into(rootView.findViewById<ImageView>(ViewIds.ivFgiImage))
                presenter.setImageFilePath(file)
            },
            onCropImageError = {
                showToast("获取图片文件失败，请重新选择！")
            })
    }

    /**
     * 显示编辑描述窗口方法
     */
    private fun showEditDescriptionFragment() {
        // The editor opens with the presenter's description. Its callback writes the new text back
        // to the presenter and refreshes the row, so both agree without a reload.
        val fragment = EditDishDescriptionFragment.newInstance(presenter.getDescription())
        fragment.mOnEditFinish = {
            presenter.setDescription(it)
            showDescription(it)
        }
        // The editor is added over this screen on the back stack, so closing it comes back here.
        FragmentNavigator.addFragment(fragmentManager, fragment, R.id.contentFrame, isReplace = false)
    }

    /**
     * 显示编辑属性窗口方法
     */
    private fun showPropertyFragment() {
        // Same round trip as the description editor, carrying the property list.
        val fragment = EditPropertyFragment.newInstance(presenter.getProperties())
        fragment.mOnEditFinish = {
            presenter.setProperties(it)
            showProperties(it)
        }
        FragmentNavigator.addFragment(fragmentManager, fragment, R.id.contentFrame, isReplace = false)
    }

    /**
     * 显示EditSkuFragment窗口方法
     */
    private fun showSkuFragment() {
        // Same round trip for the SKU list, with the callback set through setEditFinishCallback
        // rather than a property.
        val fragment = EditSkuFragment.newInstance(presenter.getSkus())
        fragment.setEditFinishCallback {
            presenter.setSkus(it)
            showSkus(it)
        }
        FragmentNavigator.addFragment(fragmentManager, fragment, R.id.contentFrame, isReplace = false)
    }

    /**
     * 设置视图的方法
     */
    private fun setUpView() {
        // Edit mode gets a head bar with a Save action. Select mode gets a plain head bar and
        // hides every row's arrow and the change-image button, so the screen reads as view only.
        when (type) {
            "type_edit" -> setUpHeadBar(rootView, "编辑菜品", "保存", {
                EventTracker.trackEditDish("保存")
                // The screen closes only when the presenter invokes this callback, not when Save is
                // tapped; it closes as a back press does, so the saved dish is announced.
                presenter.save {
                    handleBackPressed()
                }
            })
            "type_select" -> {
                setUpHeadBar(rootView, "菜品详情")
                rootView.findViewById<View>(ViewIds.llFgiDescription).findViewById<ImageView>(ViewIds.ivVgiphArrow).visibility =
                    View.GONE
                rootView.findViewById<View>(ViewIds.llFgiSku).findViewById<ImageView>(ViewIds.ivVgiphArrow).visibility =
                    View.GONE
                rootView.findViewById<View>(ViewIds.llFgiProperty).findViewById<ImageView>(ViewIds.ivVgiphArrow).visibility =
                    View.GONE
                rootView.findViewById<RoundCornerButton>(ViewIds.btnFgiChangeImage).visibility = View.GONE
                rootView.findViewById<View>(R.id.llFgiGroup).findViewById<ImageView>(ViewIds.ivVgiphArrow).visibility = View.GONE
            }
        }

        // Titles are set for all rows in both modes. The category row never shows an arrow and has
        // no click handler, so it is read-only in both.
        rootView.findViewById<View>(ViewIds.llFgiDescription).findViewById<CustomFontTextView>(ViewIds.tvVgiphTitle).text =
            "菜品描述"
        rootView.findViewById<View>(ViewIds.llFgiSku).findViewById<CustomFontTextView>(ViewIds.tvVgiphTitle).text =
            "菜品规格"
        rootView.findViewById<View>(ViewIds.llFgiProperty).findViewById<CustomFontTextView>(ViewIds.tvVgiphTitle).text =
            "菜品属性"
        rootView.findViewById<View>(R.id.llFgiGroup).findViewById<CustomFontTextView>(ViewIds.tvVgiphTitle).text = "菜品分组"
        rootView.findViewById<View>(ViewIds.llFgiCategory)
            .findViewById<CustomFontTextView>(ViewIds.tvVgiphTitle).text = "菜品品类"
        rootView.findViewById<View>(ViewIds.llFgiCategory).findViewById<ImageView>(ViewIds.ivVgiphArrow).visibility =
            View.GONE
        rootView.findViewById<CustomFontTextView>(ViewIds.tvFgiSkuScenariosTakeaway).text = "外"
        rootView.findViewById<CustomFontTextView>(ViewIds.tvFgiSkuScenariosTakeaway).setBackgroundDrawable(
            DrawableUtils.createRoundedDrawable(
                ResourceUtils.getColor(R.color.red),
                ResourceUtils.getDimenPixelSize(R.dimen.size_2)
            )
        )
        // Both lists start empty, each with its own empty view, and are filled only through
        // showSkus and showProperties.
        rootView.findViewById<RecyclerView>(ViewIds.rvFgiSkuList).layoutManager = LinearLayoutManager(context)
        val skuListAdapter =
            DishInfoAdapter(emptyList())
        skuListAdapter.emptyView = createNoDataView("暂未添加", R.layout.item_empty_text)
        rootView.findViewById<RecyclerView>(ViewIds.rvFgiSkuList).adapter = skuListAdapter
        skuAdapter = skuListAdapter
        rootView.findViewById<RecyclerView>(ViewIds.rvFgiPropertyList).layoutManager = LinearLayoutManager(context)
        val propertyListAdapter =
            DishInfoAdapter(emptyList())
        propertyListAdapter.emptyView = createNoDataView("暂未添加", R.layout.item_empty_text)
        rootView.findViewById<RecyclerView>(ViewIds.rvFgiPropertyList).adapter = propertyListAdapter
        propertyAdapter = propertyListAdapter
        // The no-data overlay is shown from the start and stays until setEmptyState(false) is
        // called.
        setEmptyState(true)
    }

    /**
     * A null category clears the row's text.
     */
    override fun showCategory(category: String?) {
        rootView.findViewById<View>(ViewIds.llFgiCategory).findViewById<CustomFontTextView>(ViewIds.tvVgiphDetail).text =
            category
    }

    override fun showTitle(title: String) {
        // If no group in Store.MenuHolder.dishGroups matches the presenter's uid, firstOrNull
        // gives null and the group row is left blank.
        rootView.findViewById<CustomFontTextView>(ViewIds.tvFgiTitle).text = title
        // The dish is being shown: its group row names the group that the presenter holds.
        rootView.findViewById<View>(R.id.llFgiGroup).findViewById<CustomFontTextView>(ViewIds.tvVgiphDetail).text =
            Store.MenuHolder.dishGroups.firstOrNull { it.uid == presenter.getGroupUid() }?.name
    }

    override fun showImage(url: String?) {
        ImageLoader.loadImage(rootView.findViewById<ImageView>(ViewIds.ivFgiImage), url, R.drawable.default_dish)
    }

    override fun showDescription(description: String) {
        rootView.findViewById<View>(ViewIds.llFgiDescription).findViewById<CustomFontTextView>(ViewIds.tvVgiphDetail).text =
            description
    }

    override fun showSkus(skus: List<MultiItemEntity>) {
        // setNewData replaces the whole list, so the editor's result takes the place of the old
        // SKUs rather than adding to them.
        skuAdapter?.setNewData(skus)
    }

    override fun showProperties(properties: List<MultiItemEntity>) {
        propertyAdapter?.setNewData(properties)
    }

    /**
     * Called after a successful save. Marking the dish modified here is what lets
     * handleBackPressed broadcast the change.
     */
    override fun onSaved() {
        showToast("保存成功！")
        modified = true
    }

    /**
     * Used both for the back key and by Save's callback. It closes the host activity every time
     * and returns true so the back press counts as handled. The event is sent only if a save
     * succeeded while this screen was open.
     */
    override fun handleBackPressed(): Boolean {
        if (modified) {
            RxBus.send(DishInfoChangedEvent())
        }
        closeHostActivity()
        return true
    }

    override fun setLoading(active: Boolean) {
        rootView.findViewById<SwipeRefreshLayout>(ViewIds.srlFgiContainer).isRefreshing = active
    }

    override fun setEmptyState(visible: Boolean) {
        // Removing first, even when the overlay is absent, keeps it from being added twice: adding
        // a view that already has a parent throws, and removing a view that is not a child does
        // nothing.
        rootView.findViewById<FrameLayout>(ViewIds.flFgiContainer).removeView(noDataView)
        if (visible) {
            rootView.findViewById<FrameLayout>(ViewIds.flFgiContainer).addView(noDataView)
        }
    }

    override fun setNetworkErrorVisible(visible: Boolean) {
        // Same remove-then-add pattern as setEmptyState. The two overlays are separate views, so
        // both can be in the container at once.
        rootView.findViewById<FrameLayout>(ViewIds.flFgiContainer).removeView(networkErrorView)
        if (visible) {
            rootView.findViewById<FrameLayout>(ViewIds.flFgiContainer).addView(networkErrorView)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
