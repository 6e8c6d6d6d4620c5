package com.cyvonia.business.takeaway.container.ordercenter

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.ResourceIds.ViewIds
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.model.event.OrderFeedRefreshEvent
import com.cyvonia.business.takeaway.tool.RxBus
import com.cyvonia.business.takeaway.tool.ViewPageStack
import com.cyvonia.business.uilib.TypefaceHolder
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.util.ResourceUtils

/**
 * 订单处理Fragment: 按订单状态分页签展示订单.
 */
class OrderCenterFragment : BaseFragment(), OrderCenterContract.View {

    companion object {
        fun newInstance() = OrderCenterFragment()
    }

    private lateinit var mRoot: View
    /**
     * The order defines the tab positions. Each title is also the status passed to
     * OrderFeedFragment and to the refresh event.
     */
    private val tabStatusList = listOf("待接单","待配送","配送中")

    init {
        setUpHeadBarDefault(false)
    }

    override fun createPresenter() = OrderCenterPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        LogUtils.instance.debug("LifeCycle", "onCreateView", logTag)
        mRoot = View.inflate(context, R.layout.fragment_order_center, null)
        initViews()
        presenter.attach()
        return mRoot
    }

    private fun initViews() {

        setUpHeadBar(mRoot, "订单处理")
        val backBtn = mRoot.findViewById<ImageView>(ViewIds.hbBack)
        backBtn.visibility = View.GONE
        val focOrderTabAdapter = OrderCenterPagerAdapter(childFragmentManager, tabStatusList)
        val focOrderViewPage = mRoot.findViewById<ViewPager>(ViewIds.vpFocOrderPager)
        focOrderViewPage.adapter = focOrderTabAdapter
        // A limit of size-1 (2 here) keeps all three feed pages alive, so switching tabs never
        // recreates them.
        focOrderViewPage.offscreenPageLimit = tabStatusList.size-1
        val focOrderTab = mRoot.findViewById<TabLayout>(ViewIds.tlFocOrderTab)
       
        // tabLayout与ViewPage关联
        focOrderTab.setupWithViewPager(focOrderViewPage)
        
        // 调整 TabLayout 上的 Tab
        setupTabIndicators()
    }


    /**
     * 调整TabLayout上的Tab的指示器.
     */
    private fun setupTabIndicators() {
        val focOrderTab = mRoot.findViewById<TabLayout>(ViewIds.tlFocOrderTab)
        // This relies on the first child of TabLayout being the strip that holds one ViewGroup per
        // tab. The casts throw if that layout differs.
        val tabStrip = focOrderTab.getChildAt(0) as ViewGroup
        val tabTitleViewList: MutableList<View> = ArrayList()
        (0 until tabStrip.childCount).map { tabStrip.getChildAt(it) as ViewGroup }.forEach { tabViewGroup ->
            (0 until tabViewGroup.childCount).map { tabViewGroup.getChildAt(it) }.filterIsInstance<TextView>().forEach { singleTextView ->
                tabTitleViewList.add(singleTextView)

                // 设置TextView大小及Margin
                val defaultMarginSize = ResourceUtils.getDimenPixelSize(R.dimen.margin_16)
                val tabLp = tabViewGroup.layoutParams as LinearLayout.LayoutParams
                // Before the first layout pass the width is 0, so the text is measured
                // unconstrained. Each tab becomes as wide as its text, plus a 16dp margin on each
                // side.
                if(singleTextView.width <= 0){
                    singleTextView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                    tabLp.width = singleTextView.measuredWidth
                }else{
                    tabLp.width = singleTextView.width
                }
                tabLp.leftMargin = defaultMarginSize
                tabLp.rightMargin = defaultMarginSize
                tabViewGroup.layoutParams = tabLp
                tabViewGroup.setPadding(0, 0, 0, 0)
                tabViewGroup.invalidate()

                singleTextView.typeface = TypefaceHolder.instance.primaryTypeface
                singleTextView.isAllCaps = false
            }
        }
        // The listener indexes tabTitleViewList by page position. This matches only when each tab
        // holds exactly one TextView, added in tab order.
        mRoot.findViewById<ViewPager>(ViewIds.vpFocOrderPager).addOnPageChangeListener(TabPageChangeListener(tabTitleViewList))
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils.instance.debug("setUserVisibleHint", logTag, isVisibleToUser)
        // This hint can arrive before onCreateView. The view check keeps mRoot from being read
        // before it is set.
        if (isVisibleToUser && view != null) {
            val focOrderViewPage = mRoot.findViewById<ViewPager>(ViewIds.vpFocOrderPager)

            // currentItem indexes tabStatusList directly. This is valid because the adapter was
            // built from the same list.
            val index = focOrderViewPage.currentItem
            //发送订单列表刷新事件
            RxBus.post(OrderFeedRefreshEvent(tabStatusList[index]))
            //跟踪埋点
            ViewPageStack.setStack(trackTitle, tabStatusList[index])
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private class TabPageChangeListener(private val tabs: List<View>) : ViewPager.OnPageChangeListener {

        /**
         * This method will be invoked when the current page is scrolled, either as part
         * of a programmatically initiated smooth scroll or a user initiated touch scroll.
         *
         * @param position             Position index of the first page currently being displayed.
         * Page position+1 will be visible if positionOffset is nonzero.
         * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
         * @param positionOffsetPixels Value in pixels indicating the offset from position.
         */
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            // The last page has no right neighbour to blend with. At offset 0.5 between pages 0
            // and 1, each title shows a half blend of blue and grey.
            if (position + 1 < tabs.size) {
                (tabs[position] as TextView).setTextColor(ResourceUtils.instance.blendColorRes(R.color.brand_color_blue, R.color.grey_6, positionOffset))
                (tabs[position + 1] as TextView).setTextColor(ResourceUtils.instance.blendColorRes(R.color.grey_6, R.color.brand_color_blue, positionOffset))
            }

        }

        /**
         * This method will be invoked when a new page becomes selected. Animation is not
         * necessarily complete.
         *
         * @param position Position index of the new selected page.
         */
        override fun onPageSelected(position: Int) {
        }

        /**
         * Called when the scroll state changes. Useful for discovering when the user
         * begins dragging, when the pager is automatically settling to the current page,
         * or when it is fully stopped/idle.
         *
         * @param state The new scroll state.
         * @see ViewPager.SCROLL_STATE_IDLE
         *
         * @see ViewPager.SCROLL_STATE_DRAGGING
         *
         * @see ViewPager.SCROLL_STATE_SETTLING
         */
        override fun onPageScrollStateChanged(state: Int) {
        }
    }


}
