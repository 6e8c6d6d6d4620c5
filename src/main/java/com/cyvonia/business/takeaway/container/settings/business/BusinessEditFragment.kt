/*
 * Shows the settings screen for the current business and lets the user edit it, reading every
 * value from Store.Session.currentBusiness. onCreateView inflates the layout into root, fills the
 * rows through onUsageUpdated, wires the row clicks, and only then attaches the presenter. Tapping
 * the hours, phone or promotions row swaps this fragment for an editor fragment in
 * R.id.contentFrame. The three deduct and reward switches send their new state to the presenter
 * along with a lambda that can flip the switch back. onUsageUpdated is also the view callback the
 * presenter can call to redraw the rows from the session.
 */
package com.cyvonia.business.takeaway.container.settings.business

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.container.settings.business.businesshours.BusinessHoursFragment
import com.cyvonia.business.takeaway.container.settings.business.promotions.PromotionsFragment
import com.cyvonia.business.takeaway.container.settings.update.UpdateFragment
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.tool.onClickThrottled
import com.cyvonia.business.uilib.util.FragmentNavigator
import com.cyvonia.business.uilib.util.ImageLoader
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.widget.CustomFontTextView

/**
 * Implements BusinessView so that the presenter built in createPresenter can call onUsageUpdated
 * back on this fragment.
 */
class BusinessEditFragment : BaseFragment(), BusinessContract.BusinessView {

    companion object {
        fun newInstance(): BusinessEditFragment {
            return BusinessEditFragment()
        }
    }

    /**
     * Holds the inflated layout, assigned at the start of onCreateView. Every view lookup in this
     * class goes through it, so none of them may run before that assignment.
     */
    private lateinit var root: View

    override fun createPresenter(): BusinessContract.BusinessPresenter = newPresenter()

    /**
     * Returns the concrete BusinessPresenterImpl wired to this view, and createPresenter widens it
     * to the contract type.
     */
    fun newPresenter(): BusinessPresenterImpl {
        return BusinessPresenterImpl(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // This must come first, because setupHeader and bindClickListeners both read root, and
        // reading the lateinit field earlier throws UninitializedPropertyAccessException.
        root = inflater.inflate(R.layout.fragment_settings_business, container, false)

        setupHeader()
        bindClickListeners()
        // The presenter is attached last, so any view callback it makes finds the rows already
        // filled and the listeners already bound.
        presenter.attach()

        return root
    }

    private fun bindClickListeners() {
        // init click views
        val timeView = root.findViewById<View>(R.id.inFsbTime)
        // Clicks are throttled and their subscriptions go into disposables. The hours editor
        // replaces this fragment inside R.id.contentFrame.
        timeView.onClickThrottled(disposables) {
            val fragment = BusinessHoursFragment.Factory.newInstance()
            FragmentNavigator.instance.switchFragment(
                    fragmentManager = fragmentManager,
                    from = this@BusinessEditFragment,
                    to = fragment,
                    frameId = R.id.contentFrame)
        }

        val phoneView = root.findViewById<View>(R.id.inFsbPhone)
        phoneView.onClickThrottled(disposables) {
            // The phone editor is opened with the phone edit type and with the session's current
            // phone as its starting value.
            val fragment = UpdateFragment.newInstance(Constants.Settings.EditType.BUSINESS_PHONE, Store.Session.currentBusiness.phone)
            FragmentNavigator.instance.switchFragment(
                    fragmentManager = fragmentManager,
                    from = this@BusinessEditFragment,
                    to = fragment,
                    frameId = R.id.contentFrame)
        }

        val promotionView = root.findViewById<View>(R.id.inFsbPromotions)
        promotionView.onClickThrottled(disposables) {
            val fragment = PromotionsFragment.Factory.create()
            FragmentNavigator.instance.switchFragment(
                    fragmentManager = fragmentManager,
                    from = this@BusinessEditFragment,
                    to = fragment,
                    frameId = R.id.contentFrame)
        }

        // deduct & reward switches, only for a boss with a single business
        if (Store.Session.accountRole == Constants.AccountRole.BOSS_ONE && Store.Session.hasSingleBusiness()) {
            // These listeners are bound only under the same role test that onUsageUpdated uses as
            // hasRight to show the switches, so a row without switches never gets a handler.
            // Change the two conditions together.
            val prepayView = root.findViewById<View>(R.id.inFsbPrepayDeduct)
            val swPrepayView = prepayView.findViewById<Switch>(R.id.swIsOpen)
            swPrepayView.onClickThrottled(disposables) {
                // The switch is looked up again by id. A CompoundButton toggles before its click
                // is delivered, so checked holds the state just requested, not the old one.
                val checked = root.findViewById<View>(R.id.inFsbPrepayDeduct).findViewById<Switch>(R.id.swIsOpen).isChecked
                // The lambda given to the presenter sets the switch to !checked, which undoes the
                // toggle. For example, a switch just turned on (checked true) is put back to
                // false.
                presenter.updatePrepayDeduct(checked) {
                    root.findViewById<View>(R.id.inFsbPrepayDeduct).findViewById<Switch>(R.id.swIsOpen).isChecked = !checked
                }
            }

            val pointDeductView = root.findViewById<View>(R.id.inFsbPointDeduct)
            val swPointDeductView = pointDeductView.findViewById<Switch>(R.id.swIsOpen)
            swPointDeductView.onClickThrottled(disposables) {
                val checked = root.findViewById<View>(R.id.inFsbPointDeduct).findViewById<Switch>(R.id.swIsOpen).isChecked
                presenter.updatePointsUsages(checked) {
                    root.findViewById<View>(R.id.inFsbPointDeduct).findViewById<Switch>(R.id.swIsOpen).isChecked = !checked
                }
            }
            val pointRewardView = root.findViewById<View>(R.id.inFsbPointReward)
            val swPointRewardView = pointRewardView.findViewById<Switch>(R.id.swIsOpen)
            swPointRewardView.onClickThrottled(disposables) {
                val checked = root.findViewById<View>(R.id.inFsbPointReward).findViewById<Switch>(R.id.swIsOpen).isChecked
                // Point deduct passes checked as the first argument of updatePointsUsages, while
                // this row passes it by name as pointReward, so one presenter method carries
                // either flag.
                presenter.updatePointsUsages(pointReward = checked) {
                    root.findViewById<View>(R.id.inFsbPointReward).findViewById<Switch>(R.id.swIsOpen).isChecked = !checked
                }
            }
        }
    }

    private fun setupHeader() {
        setUpHeadBar(
                rootView = root,
                title = ResourceUtils.getString(R.string.settings_business))
        // The header title and logo are filled inside onUsageUpdated, so the first full draw of
        // all rows happens here.
        onUsageUpdated()
    }

    /**
     * Rebuilds every row from the session's current business each time it runs, keeping no copy of
     * its own, so calling it again after the session changes redraws all values.
     */
    override fun onUsageUpdated() {
        val currBusiness = Store.Session.currentBusiness

        val tvTitle = root.findViewById<CustomFontTextView>(R.id.tvFsbHeadTitle)
        tvTitle.text = Store.Session.currentBusinessName

        val inFsbTime = root.findViewById<View>(R.id.inFsbTime)
        bindItem(inFsbTime,
                ResourceUtils.getString(R.string.settings_business_hours), currBusiness.businessHours.businessTimeCn)


        // logo
        val ivLogo = root.findViewById<ImageView>(R.id.tvFsbHeadIcon)
        ImageLoader.instance.loadRoundedImage(
                imageView = ivLogo,
                imageUrl = currBusiness.picUrl,
                errorResId = R.drawable.default_business,
                radius = ResourceUtils.getDimenPixelSize(R.dimen.radius_4),
                placeHolder = ColorDrawable(Color.TRANSPARENT))

        val inFsbPhone = root.findViewById<View>(R.id.inFsbPhone)
        bindItem(inFsbPhone,
                "商家电话", currBusiness.phone)

        val inFsbPromotions = root.findViewById<View>(R.id.inFsbPromotions)
        bindItem(inFsbPromotions,
                "满减优惠", currBusiness.promotionsText)

        // The deduct and reward block appears only when both takeaway flags are true. With
        // bgEnableTakeaway true and enableTakeaway false, the whole block is set to GONE.
        if (currBusiness.bgEnableTakeaway && currBusiness.enableTakeaway) {
            // 积分优惠控制展示
            val llDeductItem = root.findViewById<LinearLayout>(R.id.llFsbDeductVisibility)
            llDeductItem.visibility = View.VISIBLE

            val hasRight = Store.Session.accountRole == Constants.AccountRole.BOSS_ONE && Store.Session.hasSingleBusiness()
            // 预付抵扣
            val prepayDeduct = currBusiness.isPrepayDeduct
            val inFsbPrepayDeduct = root.findViewById<View>(R.id.inFsbPrepayDeduct)
            // hasRight is passed as showSwitch. With it, the switch shows the flag; without it,
            // the summary shows the open or close string instead. The arrow is hidden on all three
            // rows.
            bindItem(inFsbPrepayDeduct,
                    ResourceUtils.getString(R.string.settings_prepay_deduct), ResourceUtils.getString(if (prepayDeduct) R.string.settings_open else R.string.settings_close), hasRight, prepayDeduct, false)

            // 积分抵扣
            val pointDeduct = currBusiness.isPointDeduct
            val inFsbPointDeduct = root.findViewById<View>(R.id.inFsbPointDeduct)
            bindItem(inFsbPointDeduct,
                    ResourceUtils.getString(R.string.settings_point_deduct), ResourceUtils.getString(if (pointDeduct) R.string.settings_open else R.string.settings_close), hasRight, pointDeduct, false)

            // 积分奖励
            val pointReward = currBusiness.isPointReward
            val inFsbPointReward = root.findViewById<View>(R.id.inFsbPointReward)
            bindItem(inFsbPointReward,
                    ResourceUtils.getString(R.string.settings_point_reward), ResourceUtils.getString(if (pointReward) R.string.settings_open else R.string.settings_close), hasRight, pointReward, false)
        } else {
            val llDeductItem = root.findViewById<LinearLayout>(R.id.llFsbDeductVisibility)
            llDeductItem.visibility = View.GONE
        }
    }

    /**
     * Fills one settings row. With `showSwitch` the summary text is hidden, the switch is shown
     * and `summary` is ignored. Otherwise only the summary text is set and the switch visibility is
     * left as is. The arrow shows unless `showArrow` is false; the switch rows pass false.
     */
    private fun bindItem(rootItem: View, title: String, summary: String? = "", showSwitch: Boolean = false,
                         isChecked: Boolean = false,
                         showArrow: Boolean = true) {
        val tvTitle = rootItem.findViewById<CustomFontTextView>(R.id.tvIsTitle)
        tvTitle.text = title
        if (showSwitch) {
            val tvSummary = rootItem.findViewById<CustomFontTextView>(R.id.tvIsSummary)
            tvSummary.visibility = View.GONE

            val sw = rootItem.findViewById<Switch>(R.id.swIsOpen)
            sw.visibility = View.VISIBLE

            // Writes isChecked only when it differs from the session flag, leaving a switch that
            // is already in the right state untouched.
            if (rootItem.findViewById<Switch>(R.id.swIsOpen).isChecked != isChecked) {
                rootItem.findViewById<Switch>(R.id.swIsOpen).isChecked = isChecked
            }

        } else {
            val tvSummary = rootItem.findViewById<CustomFontTextView>(R.id.tvIsSummary)
            tvSummary.text = summary
        }

        val tvArrowRight = rootItem.findViewById<CustomFontTextView>(R.id.tvIsArrowRight)
        tvArrowRight.visibility = if (showArrow) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
