/*
 * Shows the welcome screen and makes startup wait on runtime permissions. When the view is
 * created, it requests a fixed set of permissions. Only when all of them are granted does it
 * attach the presenter, which runs initialization and calls back into showInitSummary and
 * onInitFinished. A refusal instead shows a dialog that opens the app's settings and closes the
 * activity. Both view callbacks are posted to the main looper, so the presenter may call them from
 * any thread.
 */
package com.cyvonia.business.takeaway.container.welcome

import android.Manifest
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.TakeawayApplicationLike
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.base.BasePresenter
import com.cyvonia.business.takeaway.container.login.LoginActivity
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.uilib.util.DialogUtils
import com.cyvonia.business.uilib.util.IntentHelper

class WelcomeFragment : BaseFragment(), WelcomeContract.WelcomeView {
    init {
        setupViewPageTrack(false)
    }

    private lateinit var root: View
    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        fun create() = WelcomeFragment()
    }

    /**
     * Supplies the presenter to BaseFragment; each call builds a new WelcomePresenterImpl bound to
     * this fragment.
     */
    override fun requestPresenter(): BasePresenter {
        return newPresenter()
    }

    fun newPresenter(): WelcomePresenterImpl = WelcomePresenterImpl(this)

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_welcome, container, false)
        // Permissions are requested each time the view is inflated; root is assigned first because
        // the callbacks that follow a grant write into it.
        setupPermissions()
        return root;
    }

    private fun setupPermissions() {
        requestPermissions()
    }

    private fun requestPermissions() {
        val rxPermissions = RxPermissions(activity)
        val permissions = mutableListOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA
        )
        // Coarse location is added to the request only when the printer flag is set.
        if (Store.PhoneDetector.usesBluetoothPrinter) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        rxPermissions
                .request(*permissions.toTypedArray())
                .subscribe {
                    // RxPermissions emits one boolean for the whole batch, and it is true only
                    // when every requested permission is granted.
                    if (it) {
                        presenter.attach()
                    } else {
                        val onDialogListener = MaterialDialog.SingleButtonCallback { _, _ ->
                            val packageName = TakeawayApplicationLike.instance.application.packageName
                            IntentHelper.openAppSettings(activity, packageName)
                            // The activity is finished right after settings are opened, so the app
                            // does not go on without the permissions.
                            activity.finish()
                        }
                        DialogUtils.showCustomDialog(
                                context = activity,
                                title = getString(R.string.dba_dialog_update_title),
                                positiveMessage = "去设置",
                                onPositiveCallback = onDialogListener
                        ).setContent("请在【应用信息】-【权限管理】中，开启全部所需权限，以正常使用惠外卖功能")
                    }
                }
    }

    override fun onInitFinished() {
        // Posting keeps navigation on the UI thread whatever thread the presenter signals from;
        // activity may already be null, hence the safe call.
        mainHandler.post {
            LoginActivity.start(context)
            activity?.finish()
        }
    }

    override fun showInitSummary(summary: String) {
        mainHandler.post {
            root.findViewById<TextView>(R.id.tvFwInitSummary).text = summary
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
