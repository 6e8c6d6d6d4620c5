/*
 * Hosts the app's four main screens in a ViewPager driven by a bottom navigation bar, and ties
 * update checks to the activity lifecycle. onCreate asks UpdateManager for an update and shows an
 * UpdateDialogFragment when one is reported, then wires the navigation listener to the pager,
 * whose adapter builds the page for each index. Polling for updates runs only between onStart and
 * onStop; when it fires, a restart dialog is shown and the application relaunches. Tab ids and
 * pager indices must stay aligned: the listener selects pages 0 to 3 and MainPagerAdapter builds
 * the fragment for each.
 */
package com.cyvonia.business.takeaway.container.bottomnavigation

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.internal.BottomNavigationItemView
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.ResourceIds
import com.cyvonia.business.takeaway.TakeawayApplicationLike
import com.cyvonia.business.takeaway.base.BaseActivity
import com.cyvonia.business.takeaway.container.bottomnavigation.update.UpdateDialogFragment
import com.cyvonia.business.takeaway.container.businessmanage.BusinessManageFragment
import com.cyvonia.business.takeaway.container.ordercenter.OrderCenterFragment
import com.cyvonia.business.takeaway.container.orderhistory.OrderHistoryFragment
import com.cyvonia.business.takeaway.container.settings.SettingsFragment
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.info.UpdateInfo
import com.cyvonia.business.takeaway.tool.UpdateManager
import com.cyvonia.business.takeaway.tool.ViewPageStack
import com.cyvonia.business.uilib.constants.Messages
import com.cyvonia.business.uilib.util.ResourceUtils

class BottomNavigationActivity : BaseActivity() {
    private lateinit var mViewPager: ViewPager

    private var pagerAdapter: FragmentPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The update check starts before the layout is set; the dialog is shown only when the
        // callback runs, with the dialog's class name as its fragment tag.
        UpdateManager.checkUpdate({ info: UpdateInfo ->
            val dialog: UpdateDialogFragment = UpdateDialogFragment.newInstance(info)
            dialog.show(supportFragmentManager, dialog.javaClass.simpleName)
        })
        setContentView(R.layout.activity_bottom_navigation)
        disableShiftingMode(findViewById<BottomNavigationView>(ResourceIds.ViewIds.navigation))
        findViewById<BottomNavigationView>(ResourceIds.ViewIds.navigation).setOnNavigationItemSelectedListener(navigationListener)
        pagerAdapter = MainPagerAdapter(supportFragmentManager)
        mViewPager = findViewById(R.id.viewPager)
        mViewPager.adapter = pagerAdapter
        // With four pages, a limit of 3 keeps every page alive once it is created, so switching
        // tabs does not rebuild the fragments.
        mViewPager.offscreenPageLimit = 3
    }

    override fun onStart() {
        super.onStart()

        // Paired with stopPolling in onStop, so polling runs only while the activity is visible;
        // the callback shows a message that the app was updated and is restarting, then relaunches
        // it.
        UpdateManager.startPolling {
            setupDialog(hasMsg = true, msg = "软件已更新，正在重启中...")

            TakeawayApplicationLike
                    .getInstance()
                    .reStartApplication(Messages.hotfixRelaunch)
        }
    }

    override fun onStop() {
        super.onStop()

        UpdateManager.stopPolling()
    }

    override fun onBackPressed() {
        // Back presses are ignored unless Store.DebugSettings.trackingEnabled is true; only then
        // does the default handling run.
        if (Store.DebugSettings.trackingEnabled) {
            super.onBackPressed()
        }
    }

    // Turns off the shifting animation of the bottom navigation items through reflection.
    @SuppressLint("RestrictedApi")
    private fun disableShiftingMode(view: BottomNavigationView) {
        val menuView = view.getChildAt(0) as BottomNavigationMenuView

        try {
            // mShiftingMode is a private field of the menu view, so it is reached by reflection;
            // if the field is missing or inaccessible, the exception is printed and the items keep
            // their default shifting behavior.
            val shiftingMode = menuView.javaClass.getDeclaredField("mShiftingMode")
            shiftingMode.isAccessible = true
            shiftingMode.setBoolean(menuView, false)
            shiftingMode.isAccessible = false
            for (i in 0 until menuView.childCount) {
                val item = menuView.getChildAt(i) as BottomNavigationItemView
                item.setShifting(false)
                // Re-applying each item's checked state makes it redraw with shifting turned off.
                item.setChecked(item.itemData.isChecked)
            }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

    }

    private val navigationListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_order -> {
                // Passing false switches pages without a scroll animation; only this tab leaves
                // ViewPageStack unchanged, while the other three push their title to it.
                mViewPager.setCurrentItem(0, false)
                item.setTitle(ResourceUtils.getString(R.string.title_order))
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_order_history -> {
                mViewPager.setCurrentItem(1, false)
                item.setTitle(ResourceUtils.getString(R.string.title_order_history))
                ViewPageStack.setStack(item.title.toString())
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_business_manage -> {
                mViewPager.setCurrentItem(2, false)
                item.setTitle(ResourceUtils.getString(R.string.title_business_manage))
                ViewPageStack.setStack(item.title.toString())
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_settings -> {
                mViewPager.setCurrentItem(3, false)
                item.setTitle(ResourceUtils.getString(R.string.title_settings))
                ViewPageStack.setStack(item.title.toString())
                return@OnNavigationItemSelectedListener true
            }
            else -> return@OnNavigationItemSelectedListener false
        }
    }

    class MainPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> OrderCenterFragment.newInstance()
                1 -> OrderHistoryFragment.newInstance()
                2 -> BusinessManageFragment.newInstance()
                3 -> SettingsFragment.newInstance()
                else -> TestFragment.newInstance(position.toString())
            }
        }

        /**
         * Must match the four indices that the navigation listener selects.
         */
        override fun getCount(): Int {
            return 4
        }
    }

    companion object {

        fun start(context: Context?) {
            // A null context does nothing.
            context?.let { it.startActivity(Intent(it, BottomNavigationActivity::class.java)) }
        }
    }
}
