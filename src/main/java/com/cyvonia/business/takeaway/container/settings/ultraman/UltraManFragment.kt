/*
 * Shows an advanced settings screen whose contents depend on a type string taken from the fragment
 * arguments. createPresenter stores that string, and bindViews and setupListeners both branch on
 * it, so the views rely on that call having run first. onCreateView inflates the layout, fills the
 * switches and the environment label from Store.DebugSettings and NetworkConfig, then wires the
 * listeners. Only the "engineer" type gets listeners that write the switches back to Store and
 * cycle the network environment. Every type gets the uninstall button.
 */
package com.cyvonia.business.takeaway.container.settings.ultraman

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Switch
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.ResourceIds.ViewIds
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.network.NetworkConfig
import com.cyvonia.business.takeaway.tool.onClickThrottled
import com.cyvonia.business.uilib.util.SettingsNavigator
import com.cyvonia.business.uilib.util.withArguments
import com.cyvonia.business.uilib.widget.CustomFontTextView

class UltraManFragment : BaseFragment(), UltraManContract.UltraManView {

    private lateinit var rootView: View
    /**
     * Stays empty until createPresenter fills it; later code compares it with "business" and
     * "engineer".
     */
    private var advancedType: String = ""

    override fun createPresenter(): UltraManContract.UltraManPresenter {
        // Defaults to "business" when the key is absent; arguments!! throws if the fragment was
        // created without arguments, as newInstance always supplies them.
        advancedType = arguments!!.getString(UltraManFragment.ADVANCED_TYPE, "business")

        return UltraManPresenterImpl(this)
    }

    companion object {
        private const val ADVANCED_TYPE = "advanced_type"

        fun newInstance(advancedType: String): UltraManFragment {
            return UltraManFragment().withArguments {
                it.putString(ADVANCED_TYPE, advancedType)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_settings_advanced, container, false)

        bindViews()
        setupListeners()

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // bind view objects and set default values if applied
    private fun bindViews() {
        // headline
        setUpHeadBar(rootView, "高级设置")

        // fas running environment
        val tvFasRunningEnv = rootView.findViewById<CustomFontTextView>(ViewIds.tvFasRunningEnvironment)
        tvFasRunningEnv.text = NetworkConfig.environmentName

        // fas debug and back switches
        val switchFasDebug = rootView.findViewById<Switch>(ViewIds.switchFasDebug)
        // Every type sees the stored flags, but only "engineer" gets listeners, so for other types
        // toggling a switch changes only the widget and leaves Store untouched.
        switchFasDebug.isChecked = Store.DebugSettings.debugEnabled
        val switchFasBack = rootView.findViewById<Switch>(ViewIds.switchFasBack)
        switchFasBack.isChecked = Store.DebugSettings.trackingEnabled

        // hide the running environment once logged in
        if (isLoggedIn()) {
            val llFasRunningEnv = rootView.findViewById<LinearLayout>(ViewIds.rlFasRunningEnvironment)
            llFasRunningEnv.visibility = View.GONE
        }

        // hide the business environment for the business type
        if (advancedType == "business") {
            val llFasBusinessEnv = rootView.findViewById<LinearLayout>(ViewIds.llFasBusinessEnv)
            llFasBusinessEnv.visibility = View.GONE
        }
    }

    private fun isLoggedIn(): Boolean {
        // Starts at true, so a read that returns normally counts as logged in, whatever value it
        // returns.
        var loggedIn = true

        try {
            // Any exception from this read counts as logged out. The value itself is discarded.
            Store.Session.accountLoginInfo
        } catch (e: Exception) {
            loggedIn = false
        }

        return loggedIn
    }

    private fun setupListeners() {
        // Any other type, including the "business" default, skips all three listeners below.
        if (advancedType == "engineer") {
            // fas running environment
            val llFasRunningEnv = rootView.findViewById<LinearLayout>(ViewIds.rlFasRunningEnvironment)
            // Clicks are throttled, and the subscription is registered with the fragment's
            // disposables.
            llFasRunningEnv.onClickThrottled(disposables = disposables) {
                val tvRunningEnvironment = rootView.findViewById<CustomFontTextView>(ViewIds.tvFasRunningEnvironment)
                // Each click asks NetworkConfig to move to another environment and shows the name
                // it returns; bindViews hides this row once logged in, so the row can only be
                // clicked while logged out.
                tvRunningEnvironment.text = NetworkConfig.switchEnvironment()
            }

            // fas debug and back switches
            rootView.findViewById<Switch>(ViewIds.switchFasDebug).setOnCheckedChangeListener { buttonView, isChecked ->
                Store.DebugSettings.debugEnabled = isChecked
            }

            rootView.findViewById<Switch>(ViewIds.switchFasBack).setOnCheckedChangeListener { buttonView, isChecked ->
                Store.DebugSettings.trackingEnabled = isChecked
            }
        }

        // btn Uninstall
        val btnFasUninstall = rootView.findViewById<CustomFontTextView>(ViewIds.btnFasUninstall)
        // Set up for every type, outside the engineer branch.
        btnFasUninstall.onClickThrottled(disposables = disposables) {
            // activity!! throws if the click arrives after the fragment has been detached.
            SettingsNavigator.uninstallApp(activity!!)
        }
    }
}
