/*
 * Builds the about screen from a layout, fills in the app name and version, and wires taps to the
 * presenter. The image, app info and company info areas each send one fixed character; the
 * presenter may answer by calling navigateToUltraMan. The update row asks the presenter for an
 * update check and shows an UpdateDialogFragment with the returned info. Login state, judged by
 * whether the session's login info can be read, decides whether the update row is visible and
 * whether the activity closes after the advanced screen opens.
 */
package com.cyvonia.business.takeaway.container.settings.about

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.base.BaseFragment
import com.cyvonia.business.takeaway.container.bottomnavigation.update.UpdateDialogFragment
import com.cyvonia.business.takeaway.container.settings.ultraman.UltraManActivity
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.tool.onClickThrottled
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.widget.CustomFontTextView

class AboutFragment : BaseFragment(), AboutContract.AboutView {

    private lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // rootView must be assigned first, because setUpViews and setUpListeners both look their
        // views up through it.
        rootView = View.inflate(context, R.layout.fragment_settings_about, null)
        setUpViews()
        setUpListeners()
        return rootView
    }

    override fun createPresenter(): AboutPresenterImpl = AboutPresenterImpl(this)

    override fun navigateToUltraMan(advancedType: String) {
        // When no one is logged in, the hosting activity is finished after the launch, so going
        // back skips the about screen.
        context?.let { UltraManActivity.startActivity(it, advancedType); if (!isLoggedIn()) activity?.finish() }
    }

    private fun setUpListeners() {
        // The click is throttled against the base fragment's disposables, so quick repeated taps
        // do not start several update checks.
        rootView.findViewById<RelativeLayout>(R.id.rlFsaCheckUpdate).onClickThrottled(disposables) {
            presenterOf(this).checkForUpdate { info ->
                UpdateDialogFragment.newInstance(info).let { it.show(childFragmentManager, it.javaClass.simpleName) }
            }
        }

        // Taps here and below append "0", "1" or "2"; only the presenter decides which sequences
        // have a meaning.
        rootView.findViewById<ImageView>(R.id.ivFsaImage).setOnClickListener { presenterOf(this).onInputChar("0") }

        rootView.findViewById<LinearLayout>(R.id.llFsaAppInfo).setOnClickListener {
            presenterOf(this).onInputChar("1")
        }

        rootView.findViewById<LinearLayout>(R.id.llFsaCompanyInfo).setOnClickListener {
            presenterOf(this).onInputChar("2")
        }
    }

    private fun setUpViews() {
        setUpHeadBar(rootView, title = "关于")

        rootView.findViewById<CustomFontTextView>(R.id.tvFsaAppName).text = ResourceUtils.getString(R.string.app_name)
        rootView.findViewById<CustomFontTextView>(R.id.tvFsaAppVersion).text = Store.versionText

        // 未登录时隐藏检查更新按钮
        rootView.findViewById<LinearLayout>(R.id.llFsaCheckUpdate).visibility = if (isLoggedIn()) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Any exception raised while reading accountLoginInfo counts as logged out; a successful read
     * counts as logged in.
     */
    private fun isLoggedIn(): Boolean = try { Store.Session.accountLoginInfo; true } catch (e: Exception) { false }

    companion object {

        fun newInstance() = AboutFragment()

        /**
         * The cast holds because createPresenter returns an AboutPresenterImpl, which implements
         * this contract.
         */
        private fun AboutFragment.presenterOf(fragment: AboutFragment): AboutContract.AboutPresenter =
            fragment.presenter as AboutContract.AboutPresenter
    }
}
