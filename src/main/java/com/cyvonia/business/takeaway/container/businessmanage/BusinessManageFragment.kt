/*
 * Android fragment that draws the business-management screen and serves as the View for
 * BusinessManagePresenter. It inflates the layout, wires pull-to-refresh to the presenter's
 * refreshStats, and opens the dish, finance and data screens on click. The presenter then calls
 * the show methods and setLoading to fill the text fields and drive the refresh spinner. mRoot
 * must be inflated before presenter.attach() runs, because attach fills the views synchronously.
 */
package com.cyvonia.business.takeaway.container.businessmanage

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.container.dishmanage.DishManageActivity
import com.cyvonia.business.takeaway.container.finance.FinanceActivity
import com.cyvonia.business.takeaway.container.managedata.ManageDataActivity
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.tool.onClickThrottled
import com.cyvonia.business.uilib.util.DialogUtils
import com.cyvonia.business.uilib.util.DrawableUtils
import com.cyvonia.business.uilib.util.ImageLoader
import com.cyvonia.business.uilib.util.formatWithPattern
import com.cyvonia.business.uilib.util.getColor
import com.cyvonia.business.uilib.util.getDimenPixelSize
import kotlinx.android.synthetic.main.fragment_business_manage.view.*

/**
 * 经营管理
 */
class BusinessManageFragment : BaseFragment(), BusinessManageContract.View {

    init {
        setupViewPageTrack(false)
    }

    // Root of the inflated layout; every view lookup goes through it, so it can only be used after
    // onCreateView has assigned it.
    private lateinit var mRoot: View

    companion object {
        fun newInstance(): BusinessManageFragment = BusinessManageFragment()
    }

    override fun createPresenter(): BusinessManagePresenter = BusinessManagePresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRoot = inflater.inflate(R.layout.fragment_business_manage, container, false)

        setupStatusBackground()
        bindClickListeners()

        // Comes after inflation because attach at once calls showBusinessInfo and
        // showTakeawayStatus, which read mRoot; calling it earlier would throw on the
        // uninitialised lateinit.
        presenter.attach()

        return mRoot
    }

    private fun bindClickListeners() {
        //refresh
        mRoot.srlFbmContainer.setColorSchemeColors(getColor(R.color.brand_color_blue))
        // Pull-to-refresh only re-requests the order stats; the store name and takeaway status are
        // updated through the presenter's change events.
        mRoot.srlFbmContainer.setOnRefreshListener {
            presenter.refreshStats()
        }

        //菜品管理
        mRoot.tvFbmDishManage
                .onClickThrottled(disposables) { view ->
                    when (Store.Session.accountRole) {
                        // Accounts with the all-stores boss role are not let into dish management;
                        // a dialog tells them to switch to a single store, or to use the web
                        // version for the group dish library.
                        Constants.AccountRole.BOSS_ALL -> {
                            DialogUtils.showCustomDialog(view.context, "无法进行菜单管理", positiveMessage = "知道了")
                                    .setContent("管理门店菜品，请切换至对应门店进行操作；管理总店菜品库，请至网页版进行操作。")
                        }

                        else -> {
                            DishManageActivity.start(view.context)
                        }
                    }
                }

        //餐厅资金管理
        mRoot.tvFbmFinance
                .onClickThrottled(disposables) { view ->
                    FinanceActivity.start(view.context)
                }

        //经营数据
        mRoot.tvFbmManageDataMore
                .onClickThrottled(disposables) { view ->
                    ManageDataActivity.start(view.context)
                }
    }

    private fun setupStatusBackground() {
        mRoot.tvFbmTakeawayEnableStatus
                .background = DrawableUtils.createRoundedDrawable(getColor(R.color.dark_15), getDimenPixelSize(R.dimen.radius_12))
    }

    override fun showBusinessInfo(name: String, hint: String, picUrl: String?) {
        mRoot.tvFbmBusinessName.text = name
        mRoot.tvFbmBusinessInfo.text = hint
        // picUrl may be null; the default_business drawable and a transparent placeholder are
        // passed to the loader along with it.
        ImageLoader.loadRoundedImage(mRoot.ivFbmImg, picUrl, R.drawable.default_business, getDimenPixelSize(R.dimen.radius_4), placeHolder = ColorDrawable(Color.TRANSPARENT))
    }

    override fun showTodayStats(amount: Double, count: Int) {
        mRoot.tvFbmTodayAmountSum.text = amount.formatWithPattern()
        mRoot.tvFbmTodayCount.text = count.toString()
    }

    override fun showLastDayStats(amount: Double, count: Int) {
        // Yesterday's values are prefixed with 昨日 ("yesterday"), so a count of 5 shows as 昨日5.
        mRoot.tvFbmLastDayAmountSum.text = "昨日" + amount.formatWithPattern()
        mRoot.tvFbmLastDayCount.text = "昨日" + count.toString()
    }

    override fun showTakeawayStatus(status: String) {
        // The presenter rebinds the status on every store or group change event, so the text is
        // only set when it actually differs.
        if (mRoot.tvFbmTakeawayEnableStatus.text != status) mRoot.tvFbmTakeawayEnableStatus.text = status
    }

    override fun setLoading(loading: Boolean) {
        // Drives the swipe-refresh spinner; the presenter turns it off once the stats arrive.
        mRoot.srlFbmContainer.isRefreshing = loading
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
