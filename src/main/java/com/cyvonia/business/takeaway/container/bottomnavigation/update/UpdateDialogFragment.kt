/*
 * Shows an app update dialog built from the UpdateInfo passed in its arguments, listing numbered
 * change notes and hiding every way out when the update is forced. Tapping confirm either opens
 * the app market, when Store.PhoneDetector.isLkl is true, or switches the dialog into a progress
 * layout and asks UpdatePresenterImpl to download. The presenter reports back through
 * onDownloadProgress and onDownloadFailed, which redraw the same views. onCreate must run before
 * onCreateView, because bindViews and the click listeners read updateInfo and presenter.
 */
package com.cyvonia.business.takeaway.container.bottomnavigation.update

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.TakeawayApplicationLike
import com.cyvonia.business.takeaway.base.BaseDialogFragmentSimple
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.info.UpdateInfo
import com.cyvonia.business.takeaway.tool.UpdateManager
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.util.withArguments
import com.cyvonia.business.uilib.widget.CustomFontTextView

class UpdateDialogFragment : BaseDialogFragmentSimple(), UpdateContract.UpdateView {
    /**
     * Read from the arguments in onCreate, and null until then.
     */
    private var updateInfo: UpdateInfo? = null
    private var presenter: UpdatePresenterImpl? = null
    private lateinit var mRoot: View
    /**
     * Bound to the main looper, so progress callbacks that arrive on any thread still update views
     * on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    init {
        setupViewPageTrack(false, "版本更新")
    }

    companion object Factory {

        /**
         * Stores the info under "update_info", the key that onCreate reads back.
         */
        fun newInstance(updateInfo: UpdateInfo): UpdateDialogFragment =
                UpdateDialogFragment().withArguments {
                    it.putParcelable("update_info", updateInfo)
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog)
        updateInfo = arguments.getParcelable("update_info")
        presenter = UpdatePresenterImpl(this)
        // A missing updateInfo counts as a forced update, so the dialog cannot be cancelled. With
        // forceUpdate false, isCancelable becomes true.
        isCancelable = !(updateInfo?.forceUpdate ?: true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRoot = inflater.inflate(R.layout.fragment_update, container, false)
        bindViews()
        bindClickListeners()
        return mRoot
    }

    private fun bindViews() {
        updateInfo?.let {
            val llDownloadProgress = mRoot.findViewById<LinearLayout>(R.id.llFuProgress)
            llDownloadProgress.visibility = View.GONE
            val forceUpdate = it.forceUpdate
            var content = "版本号: ${it.versionName}\n更新内容\n"
            mRoot.findViewById<CustomFontTextView>(R.id.tvFuTitle).text =
                if (forceUpdate) "需要更新才能使用" else "发现新版本"
            // Notes are numbered from 1, so ["a", "b"] appends "1. a\n2. b\n" after the version
            // header.
            it.updateInfo?.forEachIndexed { index, s ->
                content += "${index + 1}. $s\n"
            }
            if (content.isBlank()) {
                content += "无"
            }
            mRoot.findViewById<CustomFontTextView>(R.id.tvFuContent).text = content
            // Lets long change notes scroll inside the fixed text area.
            mRoot.findViewById<CustomFontTextView>(R.id.tvFuContent).movementMethod =
                ScrollingMovementMethod()
            // A forced update hides both the cancel button and its divider, which leaves confirm
            // as the only action.
            val visibility = if (forceUpdate) View.GONE else View.VISIBLE
            mRoot.findViewById<CustomFontTextView>(R.id.tvFuCancel).visibility = visibility
            mRoot.findViewById<View>(R.id.viFuDivider).visibility = visibility
        }
    }

    private fun bindClickListeners() {
        // Cancel disposes any running file download before closing the dialog.
        mRoot.findViewById<CustomFontTextView>(R.id.tvFuCancel).setOnClickListener {
            presenter?.cancelDownload()
            dismiss()
        }
        mRoot.findViewById<CustomFontTextView>(R.id.tvFuSure).setOnClickListener {
            if (Store.PhoneDetector.isLkl) {
                UpdateManager.openAppMarket(TakeawayApplicationLike.instance.application, "com.cyvonia.business.takeaway")
            } else {
                // Swaps to the progress layout by showing the progress row, hiding confirm and the
                // divider, and resetting the bar to 0 of 100.
                mRoot.findViewById<LinearLayout>(R.id.llFuProgress).visibility = View.VISIBLE
                mRoot.findViewById<CustomFontTextView>(R.id.tvFuSure).visibility = View.GONE
                mRoot.findViewById<View>(R.id.viFuDivider).visibility = View.GONE
                mRoot.findViewById<CustomFontTextView>(R.id.tvFuTitle).text = "下载中"
                mRoot.findViewById<ProgressBar>(R.id.pbFuProgress).max = 100
                mRoot.findViewById<ProgressBar>(R.id.pbFuProgress).progress = 0
                mRoot.findViewById<CustomFontTextView>(R.id.tvFuProgress).text = "0%"
                // Requires updateInfo and its url to be non-null, and throws otherwise.
                presenter?.startDownload(updateInfo?.url!!, updateInfo?.forceUpdate ?: false)
            }
        }
    }


    /**
     * Brings back the confirm button labelled for retry. Tapping it runs the same listener again,
     * which resets progress and starts a new download.
     */
    override fun onDownloadFailed() {
        mRoot.findViewById<CustomFontTextView>(R.id.tvFuTitle).text = "下载失败"
        mRoot.findViewById<CustomFontTextView>(R.id.tvFuSure).text = "重试"
        mRoot.findViewById<CustomFontTextView>(R.id.tvFuSure).visibility = View.VISIBLE
        mRoot.findViewById<View>(R.id.viFuDivider).visibility = View.VISIBLE
    }

    /**
     * Progress is expected on a 0–100 scale to match the bar's max of 100. toInt truncates, so
     * 42.7 shows as 42%.
     */
    override fun onDownloadProgress(progress: Double) {
        LogUtils.d("setUpDownloadProgress", "下载 $progress")
        handler.post {
            mRoot.findViewById<ProgressBar>(R.id.pbFuProgress).progress = progress.toInt()
            mRoot.findViewById<CustomFontTextView>(R.id.tvFuProgress).text = "${progress.toInt()}%"
        }
    }
}
