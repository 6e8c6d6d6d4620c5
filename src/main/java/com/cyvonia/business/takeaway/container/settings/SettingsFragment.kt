/*
 * Builds the settings screen of a takeaway business app: it shows or hides groups of rows
 * according to the session's account role and links each row to an editor screen or a presenter
 * call. onCreateView inflates the layout, and setupHeader binds the fixed rows and then calls
 * refreshView, which reads the role from Store.Session again on every call so the role-dependent
 * rows can be rebound later. Each row is an included layout with the same child ids (tvIsTitle,
 * tvIsSummary, swIsOpen, tvIsArrowRight), and bindItem fills those ids. A switch tap sends the
 * switch's new state to the presenter together with a lambda that flips the switch back.
 * Pull-to-refresh only posts a RefreshEvent on RxBus.
 */
package com.cyvonia.business.takeaway.container.settings

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import com.afollestad.materialdialogs.MaterialDialog
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.TakeawayApplicationLike
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.container.settings.about.AboutActivity
import com.cyvonia.business.takeaway.container.settings.account.AccountEditActivity
import com.cyvonia.business.takeaway.container.settings.business.BusinessEditActivity
import com.cyvonia.business.takeaway.container.settings.delivery.DeliveryActivity
import com.cyvonia.business.takeaway.container.settings.print.PrintActivity
import com.cyvonia.business.takeaway.container.settings.radio.RadioActivity
import com.cyvonia.business.takeaway.container.settings.ringmessage.RingMessageActivity
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.event.RefreshEvent
import com.cyvonia.business.takeaway.model.info.BusinessInfo
import com.cyvonia.business.takeaway.print.PrintManager
import com.cyvonia.business.takeaway.tool.PreferenceDelegate
import com.cyvonia.business.takeaway.tool.RxBus
import com.cyvonia.business.takeaway.tool.onClickThrottled
import com.cyvonia.business.uilib.constants.Messages
import com.cyvonia.business.uilib.util.DialogUtils
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.widget.CustomFontTextView

class SettingsFragment : BaseFragment(), SettingsContract.SettingsView {
    /**
     * Assigned in onCreateView and read by every helper below, so none of them may run before
     * onCreateView.
     */
    private lateinit var rootView: View
    override fun createPresenter() = SettingsPresenterImpl(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container.
        rootView = inflater.inflate(R.layout.fragment_settings, container, false)
        setupHeader()
        // Runs after setupHeader, so every row is already bound (including the refreshView call
        // inside setupHeader) when the presenter is attached.
        presenter.attach()
        return rootView
    }

    companion object {
        fun newInstance() = SettingsFragment()
    }

    /**
     * Part of the SettingsView contract; it re-reads the role and re-registers the click handlers,
     * and is also called once during setupHeader.
     */
    override fun refreshView() {
        setupRoleItems()
        setupListeners()
    }

    private fun setupHeader() {
        setUpHeadBar(rootView, "设置")
        val  imageBack = rootView.findViewById<ImageView>(R.id.hbBack)
        imageBack.visibility = View.GONE
        // The same SwipeRefreshLayout is looked up again each time it is used; all lookups go
        // through rootView.
        rootView.findViewById<SwipeRefreshLayout>(R.id.srlFsContainer).setColorSchemeColors(ResourceUtils.getColor(R.color.brand_color_blue))
        // The spinner is cleared at once instead of waiting for a reload; any actual refresh is
        // left to subscribers of the RefreshEvent.
        rootView.findViewById<SwipeRefreshLayout>(R.id.srlFsContainer).setOnRefreshListener {
            rootView.findViewById<SwipeRefreshLayout>(R.id.srlFsContainer).isRefreshing = false
            RxBus.post(RefreshEvent())
        }
        //最上方排列
        val inFsAccount = rootView.findViewById<View>(R.id.inFsAccount)
        // The summary shows the phoneId from the session's login info.
        inFsAccount.bindItem(
                title = ResourceUtils.getString(R.string.settings_account),
                summary = Store.Session.getAccountLoginInfo().phoneId)
        val inFsAbout = rootView.findViewById<View>(R.id.inFsAbout)
        inFsAbout.bindItem(title = "关于")
        // First binding of the role-dependent rows; later rebinds come through refreshView from
        // the presenter side.
        refreshView()
    }

    //<editor-fold desc="Private Functions">
    private var mToken: String by PreferenceDelegate("token", "")
    /**
     * Chooses the rows by role: BOSS_ALL stops PrintManager, and BOSS_ONE and MANAGER start it.
     * BOSS_ONE also gets the group row, while MANAGER's group row is hidden by
     * updateRoleVisibility. Any other role value only gets the visibility pass.
     */
    private fun setupRoleItems() {
        updateRoleVisibility()
        val role = Store.Session.getAccountRole()
        when (role) {
            Constants.AccountRole.BOSS_ALL -> {
                PrintManager.stop()
                // If there is no active group uid, neither the group rows nor their switches are
                // bound, and they keep their layout defaults.
                Store.Session.getBusinessGroupListInfo().getActiveUid()?.let { uid ->
                    setupBusinessItems()
                    setupSwitches(uid)
                }
            }
            Constants.AccountRole.BOSS_ONE -> {
                PrintManager.start(context)
                setupBusinessGroup()
                setupBusinessInfo(Store.Session.getCurrentBusiness())
                setupBossListeners()
            }
            Constants.AccountRole.MANAGER -> {
                PrintManager.start(context)
                setupBusinessInfo(Store.Session.getCurrentBusiness())
                setupBossListeners()
            }
        }
    }

    /**
     * Example: with 2 business groups showArrow is true and the row opens a picker. With 1 group,
     * or a null list (which counts as 0), the arrow is hidden and the click is removed.
     */
    private fun setupBusinessGroup() {
        Store.Session.getBusinessGroupListInfo().let { businessGroupListInfo ->
            val showArrow = businessGroupListInfo.getBusinessGroups()?.size ?: 0 > 1
            //当前操作门店
            rootView.findViewById<View>(R.id.inFsBusinessGroupSet).bindItem(
                    title = ResourceUtils.getString(R.string.settings_business_groups_title),
                    summary = if (businessGroupListInfo.getActiveBusinessGroupName() == null)
                        ResourceUtils.getString(R.string.settings_switch_business_groups) else
                        businessGroupListInfo.getActiveBusinessGroupName()!!, showArrow = showArrow)
            // RadioActivity gets 1 here, where the single-business row passes 0, and it also gets
            // the summary text currently shown on the row.
            if (showArrow) {
                rootView.findViewById<View>(R.id.inFsBusinessGroupSet).onClickThrottled(compositeDisposable) {
                    RadioActivity.start(
                            context,
                            1,
                            rootView.findViewById<View>(R.id.inFsBusinessGroupSet).findViewById<CustomFontTextView>(
                                    R.id.tvIsSummary).text.toString())
                }
            } else {
                // Clears any listener set by an earlier refresh, so a row that no longer has an
                // arrow also stops responding.
                rootView.findViewById<View>(R.id.inFsBusinessGroupSet).setOnClickListener(null)
            }
        }
    }

    /**
     * activeUid is captured by the group-takeaway handler, so it holds the uid from the refresh
     * that registered the handler.
     */
    private fun setupSwitches(activeUid: String) {

        //右侧开关
        rootView.findViewById<View>(R.id.inFsBgTakeaway).findViewById<Switch>(R.id.swIsOpen).onClickThrottled(compositeDisposable) {
            // By the time the throttled click runs, the Switch has already toggled, so isChecked
            // is the state the user asked for.
            val isChecked = rootView.findViewById<View>(R.id.inFsBgTakeaway).findViewById<Switch>(R.id.swIsOpen).isChecked
            if (isChecked) {
                // The trailing lambda puts the switch back to its previous state. When it runs is
                // decided by the presenter.
                presenter.updateGroupTakeaway(groupUid = activeUid, isOpen = isChecked) {
                    //还原开关状态
                    rootView.findViewById<View>(R.id.inFsBgTakeaway).findViewById<Switch>(R.id.swIsOpen).isChecked = !isChecked
                }
            } else {
                // Turning group takeaway off needs confirmation first. Because the switch already
                // shows off, cancelling has to flip it back to on.
                showConfirmDialog(
                        title = "确定关闭外卖功能?",
                        content = "关闭后所有门店的外卖功能将下线，请确保与所有门店沟通后关闭。",
                        onConfirm = {
                            presenter.updateGroupTakeaway(groupUid = activeUid, isOpen = isChecked) {
                                //还原开关状态
                                rootView.findViewById<View>(R.id.inFsBgTakeaway).findViewById<Switch>(R.id.swIsOpen).isChecked = !isChecked
                            }
                        },
                        onCancel = {
                            //点击取消后重置状态
                            rootView.findViewById<View>(R.id.inFsBgTakeaway).findViewById<Switch>(R.id.swIsOpen).isChecked = !isChecked
                        })
            }
        }
        // Unlike the takeaway switch, this one sends its change at once with no confirmation step.
        rootView.findViewById<View>(R.id.inFsPrepayDeduct).findViewById<Switch>(R.id.swIsOpen).onClickThrottled(compositeDisposable) {
            val isChecked = rootView.findViewById<View>(R.id.inFsPrepayDeduct).findViewById<Switch>(R.id.swIsOpen).isChecked
            presenter.updatePrepayDeduct(isChecked) {
                //还原开关状态
                rootView.findViewById<View>(R.id.inFsPrepayDeduct).findViewById<Switch>(R.id.swIsOpen).isChecked = !isChecked
            }
        }
        // Point deduction and point reward share updatePointsUsages, and each handler passes only
        // its own named flag.
        rootView.findViewById<View>(R.id.inFsPointDeduct).findViewById<Switch>(R.id.swIsOpen).onClickThrottled(compositeDisposable) {
            val isChecked = rootView.findViewById<View>(R.id.inFsPointDeduct).findViewById<Switch>(R.id.swIsOpen).isChecked
            presenter.updatePointsUsages(isPointDeduct = isChecked) {
                //还原开关状态
                rootView.findViewById<View>(R.id.inFsPointDeduct).findViewById<Switch>(R.id.swIsOpen).isChecked = !isChecked
            }
        }
        // Same pattern as the deduction switch above, but it sets isPointReward.
        rootView.findViewById<View>(R.id.inFsPointReward).findViewById<Switch>(R.id.swIsOpen).onClickThrottled(compositeDisposable) {
            val isChecked = rootView.findViewById<View>(R.id.inFsPointReward).findViewById<Switch>(R.id.swIsOpen).isChecked
            presenter.updatePointsUsages(isPointReward = isChecked) {
                //还原开关状态
                rootView.findViewById<View>(R.id.inFsPointReward).findViewById<Switch>(R.id.swIsOpen).isChecked = !isChecked
            }
        }
    }

    /**
     * Handlers shared by all roles: sign-out, account, about, and the business picker.
     */
    private fun setupListeners() {
        //确认弹窗
        rootView.findViewById<CustomFontTextView>(R.id.tvFsSignOut).onClickThrottled(compositeDisposable) {
            // On confirm the stored token is emptied before the app restarts with the
            // settings-logout message.
            showConfirmDialog(
                    title = "确定退出登录吗?",
                    content = "退出后将无法收到订单提醒，请尽量不要在外卖功能开启时退出。",
                    onConfirm = {
                        mToken = ""
                        TakeawayApplicationLike.instance.reStartApplication(Messages.logoutFromSettings)
                    })

        }
        rootView.findViewById<View>(R.id.inFsAccount).onClickThrottled(compositeDisposable) {
            AccountEditActivity.start(context)
        }
        rootView.findViewById<View>(R.id.inFsAbout).onClickThrottled(compositeDisposable) {
            AboutActivity.start(context)
        }
        // With a single business there is nothing to pick, so the listener is cleared. Otherwise
        // RadioActivity opens with 0 and the summary currently shown.
        if (Store.Session.hasSingleBusiness()) {
            rootView.findViewById<View>(R.id.inFsBusiness).setOnClickListener(null)
        } else {
            rootView.findViewById<View>(R.id.inFsBusiness).onClickThrottled(compositeDisposable) {
                RadioActivity.start(
                        context,
                        0,
                        rootView.findViewById<View>(R.id.inFsBusiness).findViewById<CustomFontTextView>(
                                R.id.tvIsSummary).text.toString())
            }
        }
    }

    /**
     * Binds the group-wide rows for BOSS_ALL. The summary shows the business name when there is
     * only one business, and otherwise the "all businesses" string with an arrow.
     */
    private fun setupBusinessItems() {
        setupBusinessGroup()
        rootView.findViewById<View>(R.id.inFsBusiness).bindItem(
                title = ResourceUtils.getString(R.string.settings_business_title),
                summary = if (Store.Session.hasSingleBusiness()) Store.Session.getCurrentBusinessName() else
                    ResourceUtils.getString(R.string.settings_business_all), showArrow = !Store.Session.hasSingleBusiness())
        // The group takeaway switch takes its checked state from the session's group config.
        rootView.findViewById<View>(R.id.inFsBgTakeaway).bindItem(
                title = ResourceUtils.getString(R.string.settings_takeaway),
                isSwitch = true, isChecked = Store.Session.getBusinessGroupConfigInfo().getEnableTakeaway())
        // The deduction and reward rows are shown and bound only while group takeaway is enabled.
        // When it is disabled their whole container is hidden and they are not rebound.
        if (Store.Session.getBusinessGroupConfigInfo().getEnableTakeaway()) {
            rootView.findViewById<LinearLayout>(R.id.llFsDeductVisibility).visibility = View.VISIBLE
            rootView.findViewById<View>(R.id.inFsPrepayDeduct).bindItem(
                    title = ResourceUtils.getString(R.string.settings_prepay_deduct),
                    isSwitch = true,
                    isChecked = Store.Session.getBusinessGroupConfigInfo().isPrepayDeduct())
            rootView.findViewById<View>(R.id.inFsPointDeduct).bindItem(title = ResourceUtils.getString(R.string.settings_point_deduct),
                    isSwitch = true,
                    isChecked = Store.Session.getBusinessGroupConfigInfo().isPointDeduct())
            rootView.findViewById<View>(R.id.inFsPointReward).bindItem(title = ResourceUtils.getString(R.string.settings_point_reward), isSwitch = true,
                    isChecked = Store.Session.getBusinessGroupConfigInfo().isPointReward())
        } else {
            rootView.findViewById<LinearLayout>(R.id.llFsDeductVisibility).visibility = View.GONE
        }
    }

    /**
     * Binds the single-business rows used by BOSS_ONE and MANAGER. The navigation rows get a title
     * only, and the two switches take their state from businessInfo.
     */
    private fun setupBusinessInfo(businessInfo: BusinessInfo) {
        rootView.findViewById<View>(R.id.inFsBusiness).bindItem(title = ResourceUtils.getString(R.string.settings_business_title),
                summary = Store.Session.getCurrentBusinessName())
        rootView.findViewById<View>(R.id.inFsBusinessSet).bindItem(title = ResourceUtils.getString(R.string.settings_business))
        rootView.findViewById<View>(R.id.inFsDeliverySet).bindItem(title = ResourceUtils.getString(R.string.settings_delivery))
        rootView.findViewById<View>(R.id.inFsPrintSet).bindItem(title = ResourceUtils.getString(R.string.settings_print))
        rootView.findViewById<View>(R.id.inFsVoice).bindItem(title = ResourceUtils.getString(R.string.settings_ring))
        rootView.findViewById<View>(R.id.inFsTakeaway).bindItem(title = ResourceUtils.getString(R.string.settings_takeaway), isSwitch = true,
                isChecked = businessInfo.getEnableTakeaway())
        rootView.findViewById<View>(R.id.inFsIsAuto).bindItem(title = "自动接单", isSwitch = true,
                isChecked = businessInfo.getEnableAutoAccept())

        // This later binding of the business row is the one that stays: its arrow shows only when
        // the session has more than one business.
        rootView.findViewById<View>(R.id.inFsBusiness).bindItem(
                title = ResourceUtils.getString(R.string.settings_business_title),
                summary = Store.Session.getCurrentBusinessName(), showArrow = !Store.Session.hasSingleBusiness())
        // 自动接单只在外卖开启时可用
        rootView.findViewById<View>(R.id.inFsIsAuto).setSwitchState(businessInfo.getEnableTakeaway())
    }

    /**
     * When disabled, the switch is forced off and its title is greyed. Forcing it off changes only
     * the screen and calls no presenter method.
     */
    private fun View.setSwitchState(enabled: Boolean) {
        findViewById<Switch>(R.id.swIsOpen).isEnabled = enabled
        if (!enabled) {
            findViewById<Switch>(R.id.swIsOpen).isChecked = false
        }
        findViewById<CustomFontTextView>(R.id.tvIsTitle).setTextColor(
                ResourceUtils.getColor(if (enabled) R.color.grey_3 else R.color.grey_9))
    }

    /**
     * Per-business handlers: two switches that report to the presenter with a revert lambda, plus
     * four rows that open editor screens.
     */
    private fun setupBossListeners() {
        rootView.findViewById<View>(R.id.inFsTakeaway).findViewById<Switch>(R.id.swIsOpen).onClickThrottled(compositeDisposable) {
            val isChecked = rootView.findViewById<View>(R.id.inFsTakeaway).findViewById<Switch>(R.id.swIsOpen).isChecked
            presenter.updateTakeawayEnabled(isOpen = isChecked) {
                //还原开关状态
                rootView.findViewById<View>(R.id.inFsTakeaway).findViewById<Switch>(R.id.swIsOpen).isChecked = !isChecked
            }
        }
        // The auto-accept handler is registered even when setSwitchState has disabled this switch,
        // but a disabled Switch does not take user clicks.
        rootView.findViewById<View>(R.id.inFsIsAuto).findViewById<Switch>(R.id.swIsOpen).onClickThrottled(compositeDisposable) {
            val isChecked = rootView.findViewById<View>(R.id.inFsIsAuto).findViewById<Switch>(R.id.swIsOpen).isChecked
            presenter.updateAutoAccept(isOpen = isChecked) {
                //还原开关状态
                rootView.findViewById<View>(R.id.inFsIsAuto).findViewById<Switch>(R.id.swIsOpen).isChecked = !isChecked
            }
        }

        rootView.findViewById<View>(R.id.inFsBusinessSet).onClickThrottled(compositeDisposable) {
            BusinessEditActivity.start(context)
        }
        rootView.findViewById<View>(R.id.inFsDeliverySet).onClickThrottled(compositeDisposable) {
            DeliveryActivity.start(context)
        }
        rootView.findViewById<View>(R.id.inFsPrintSet).onClickThrottled(compositeDisposable) {
            PrintActivity.start(context)
        }
        rootView.findViewById<View>(R.id.inFsVoice).onClickThrottled(compositeDisposable) {
            RingMessageActivity.start(context)
        }
    }

    /**
     * Example: BOSS_ALL shows the group section and hides the per-business one. BOSS_ONE does the
     * reverse. MANAGER does the same as BOSS_ONE and also hides the group row and its divider.
     */
    private fun updateRoleVisibility() {
        val role = Store.Session.getAccountRole()
        when (role) {
            Constants.AccountRole.BOSS_ALL -> {
                rootView.findViewById<LinearLayout>(R.id.llFsBgVisibility).visibility = View.VISIBLE
                rootView.findViewById<LinearLayout>(R.id.llFsVisibility).visibility = View.GONE
            }
            Constants.AccountRole.BOSS_ONE ->{
                rootView.findViewById<LinearLayout>(R.id.llFsBgVisibility).visibility = View.GONE
                rootView.findViewById<LinearLayout>(R.id.llFsVisibility).visibility = View.VISIBLE
            }
            Constants.AccountRole.MANAGER -> {
                rootView.findViewById<LinearLayout>(R.id.llFsBgVisibility).visibility = View.GONE
                rootView.findViewById<LinearLayout>(R.id.llFsVisibility).visibility = View.VISIBLE
                rootView.findViewById<View>(R.id.inFsBusinessGroupSet).visibility = View.GONE
                rootView.findViewById<View>(R.id.inFsBusinessGroupSetLine).visibility = View.GONE
            }
        }
    }

    /**
     * cancelable is false, so the dialog can only be closed with one of its two buttons. This
     * guarantees that onConfirm or onCancel runs, which the switch revert depends on. onCancel
     * does nothing by default.
     */
    private fun showConfirmDialog(title: String, content: String, onConfirm: () -> Unit, onCancel: () -> Unit = {}) {
        DialogUtils.showCustomDialog(activity, title = title, positiveMessage = "确认", negativeMessage = "取消",
                onPositiveCallback = MaterialDialog.SingleButtonCallback { _, _ -> onConfirm() },
                onNegativeCallback = MaterialDialog.SingleButtonCallback { _, _ -> onCancel() },
                cancelable = false).setContent(content)
    }

    /**
     * Example: bindItem(t, isSwitch = true) hides the summary and the arrow and shows the switch.
     * bindItem(t, summary = s, showArrow = false) sets the summary and hides the arrow. Rows that
     * are not switches never change the switch's visibility, which comes from the layout.
     */
    private fun View.bindItem(title: String, summary: String = "", isSwitch: Boolean = false, isChecked: Boolean = false, showArrow: Boolean = true) {
        findViewById<CustomFontTextView>(R.id.tvIsTitle).text = title
        if (isSwitch) {
            findViewById<CustomFontTextView>(R.id.tvIsSummary).visibility = View.GONE
            findViewById<Switch>(R.id.swIsOpen).visibility = View.VISIBLE
            findViewById<Switch>(R.id.swIsOpen).apply {
                // isChecked is written only when it differs from the switch's current state.
                if (this.isChecked != isChecked) this.isChecked = isChecked
            }
        } else {
            findViewById<CustomFontTextView>(R.id.tvIsSummary).text = summary
        }
        findViewById<CustomFontTextView>(R.id.tvIsArrowRight).visibility = if (isSwitch || !showArrow)
            View.GONE else View.VISIBLE
    }

    //</editor-fold>

}
