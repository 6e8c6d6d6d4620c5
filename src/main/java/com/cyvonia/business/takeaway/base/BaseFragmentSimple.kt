package com.cyvonia.business.takeaway.base

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cyvonia.business.takeaway.R
import com.cyvonia.business.takeaway.TakeawayApplicationLike
import com.cyvonia.business.takeaway.tool.ViewPageStack
import com.cyvonia.business.takeaway.tool.onClickThrottled
import com.cyvonia.business.uilib.util.ExceptionHandler
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.widget.CustomBgTextView
import com.cyvonia.business.uilib.widget.DrawableTextView
import io.reactivex.disposables.CompositeDisposable

/**
 * Base fragment that logs lifecycle events and tracks child fragments for back handling. While
 * autoTrack is on, it pushes the page title to ViewPageStack on resume and removes it on destroy.
 */
abstract class BaseFragmentSimple : Fragment(), BaseActivity.BackPressedHandler {

    private var viewCache: HashMap<Any, Any>? = null
    private var mTrackTitle: String? = null
    private var pageTitle: String? = null
    /**
     * Shared by the throttled click handlers set up here and by the error dialogs in subclasses.
     */
    protected val disposables = CompositeDisposable()
    private var autoTrack = true

    /**
     * TAG is the toString() taken at construction.
     */
    protected val TAG: String = this.toString()

    /**
     * TAG under the names the subclasses read it by: logTag, getLogTag() and mTag. The JVM name
     * keeps logTag's getter apart from getLogTag().
     */
    @get:JvmName("logTag")
    protected val logTag: String get() = TAG

    protected fun getLogTag(): String = TAG

    protected val mTag: String get() = TAG

    /**
     * disposables under the other names the subclasses pass it by.
     */
    protected val compositeDisposable: CompositeDisposable get() = disposables

    protected fun disposables(): CompositeDisposable = disposables

    // child fragments tracked through the lifecycle callbacks, asked first on back press
    private var childFragments: MutableList<Fragment> = mutableListOf()

    private val lifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context?) {
            LogUtils.instance.debug("LifeCycle", "fragmentLifecycleCallback onFragmentAttached", TAG, fm, f)
        }

        override fun onFragmentCreated(fm: FragmentManager?, f: Fragment?, savedInstanceState: Bundle?) {
            LogUtils.instance.debug("LifeCycle", "fragmentLifecycleCallback onFragmentCreated", TAG, fm, f)
            // Children are added on creation and removed on destruction. The list therefore holds
            // only live children.
            f?.let { childFragments.add(it) }
        }

        override fun onFragmentViewCreated(fm: FragmentManager?, f: Fragment, v: View?, savedInstanceState: Bundle?) {
            LogUtils.instance.debug("LifeCycle", "fragmentLifecycleCallback onFragmentViewCreated", TAG, fm, f)
        }

        override fun onFragmentDestroyed(fm: FragmentManager?, f: Fragment?) {
            LogUtils.instance.debug("LifeCycle", "fragmentLifecycleCallback onFragmentDestroyed", TAG, fm, f)
            f?.let { childFragments.remove(it) }
        }

        override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
            LogUtils.instance.debug("LifeCycle", "fragmentLifecycleCallback onFragmentDetached", TAG, fm, f)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.instance.debug("LifeCycle", "onCreate", TAG, savedInstanceState, TakeawayApplicationLike.wasCreated())
        // Passing false registers direct children only. Deeper fragments are reached because each
        // child checks its own list in handleBackPressed.
        childFragmentManager.registerFragmentLifecycleCallbacks(lifecycleCallbacks, false)
    }

    override fun onResume() {
        super.onResume()
        LogUtils.instance.debug("LifeCycle", "onResume", TAG)
        if (autoTrack) {
            // ViewPageStack.track runs only when push reports a change.
            if (ViewPageStack.push(getTrackTitle())) {
                ViewPageStack.track()
            }

        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        LogUtils.instance.debug("LifeCycle", "onSaveInstanceState", TAG, outState)
    }

    override fun onPause() {
        super.onPause()
        LogUtils.instance.debug("LifeCycle", "onPause", TAG)
    }

    override fun onStop() {
        super.onStop()
        LogUtils.instance.debug("LifeCycle", "onStop", TAG)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.instance.debug("LifeCycle", "onDestroy", TAG)
        if (autoTrack) {
            // This mirrors onResume and removes by the same title, so the title must not change
            // between resume and destroy.
            if (ViewPageStack.remove(getTrackTitle()))
                ViewPageStack.track()
        }
        disposables.dispose()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils.instance.debug("LifeCycle", "setUserVisibleHint $isVisibleToUser", TAG, "view != null ${view != null}")
    }

    fun closeHostActivity() {
        LogUtils.instance.debug(TAG, "close")
        (activity as BaseActivity?)?.callSuperOnBackPressed()
    }

    /**
     * rightTitle is another name for buttonText; onRightImgClick and abtnRight are other names for
     * buttonLeftClick, the action button's click.
     */
    fun setUpHeadBar(rootView: View, title: CharSequence, buttonText: CharSequence? = null, buttonLeftClick: ((View) -> Unit)? = null, backgroundDrawable: Drawable? = null, buttonBackClick: ((View) -> Unit)? = null,
                     rightTitle: CharSequence? = null, onRightImgClick: ((View) -> Unit)? = null, abtnRight: ((View) -> Unit)? = null) {
        // pageTitle also serves as the fallback in getTrackTitle.
        pageTitle = title.toString()
        // Safe calls mean views missing from the layout are skipped.
        val tvHbTitle = rootView.findViewById<TextView>(R.id.hbTitle)
        val tvHbAction = rootView.findViewById<TextView>(R.id.hbAction)
        val ivHbBack = rootView.findViewById<ImageView>(R.id.hbBack)
        val actionClick = buttonLeftClick ?: onRightImgClick ?: abtnRight
        tvHbTitle?.text = title
        tvHbAction?.text = buttonText ?: rightTitle
        tvHbAction?.onClickThrottled(disposables) { view -> actionClick?.invoke(view) }
        backgroundDrawable?.let {
            ivHbBack?.background = it
        }
        // without a custom back handler the host activity handles the back click
        ivHbBack?.onClickThrottled(disposables) { view ->
            buttonBackClick?.also {
                it(view)
            } ?: activity.onBackPressed()
        }
    }

    /**
     * The head bar of a view without a rootView parameter, titled headTitle.
     */
    fun View.setUpHeadBar(headTitle: CharSequence) = setUpHeadBar(this, headTitle)

    /**
     * The head bar with a title only.
     */
    fun setUpTitleBar(rootView: View, title: CharSequence) = setUpHeadBar(rootView, title)

    /**
     * Takes effect for tracking only if called before onResume, where the title is first pushed.
     */
    fun setupViewPageTrack(autoTrack: Boolean = true, pageName: String? = null) {
        this.autoTrack = autoTrack
        this.mTrackTitle = pageName
    }

    /**
     * Other names for setupViewPageTrack(autoTrack), called by pages that track themselves (tabs).
     */
    fun setupFragment(autoTrack: Boolean) = setupViewPageTrack(autoTrack)

    fun setUpHeadBarDefault(autoTrack: Boolean) = setupViewPageTrack(autoTrack)

    /**
     * The title the page is tracked under, read by pages that track themselves. The JVM name keeps
     * the getter apart from getTrackTitle().
     */
    @get:JvmName("trackTitle")
    protected val trackTitle: String get() = getTrackTitle()

    protected fun getTrackTitle(): String {
        // Precedence is mTrackTitle, then pageTitle. If neither is set, safeThrow reports it and
        // the class simple name is used.
        return (mTrackTitle ?: pageTitle).also {
            if (it == null) {
                ExceptionHandler.safeThrow(RuntimeException("$TAG 没有设置TrackTitle,请setupViewPageTrack isAutoTrack为false或指定title"))
            }
        } ?: javaClass.simpleName

    }

    // returns true when a child fragment consumed the back press
    override fun handleBackPressed(): Boolean {
        LogUtils.instance.debug("LifeCycle", "onFragmentBackPressed", childFragments)
        // Children are asked in turn, and the search stops at the first one that handles the
        // press.
        return childFragments.reversed().firstOrNull { it is BaseFragmentSimple && it.handleBackPressed() }.apply {
            LogUtils.instance.debug(TAG, "onFragmentBackPressed", this)
        } != null
    }

    fun createNoDataView(text: String = "", layoutId: Int = R.layout.view_no_data): View {
        return View.inflate(activity, layoutId, null).apply {
            (this as? TextView)?.text = text
        }

    }

    fun inflateView(layoutId: Int): View = View.inflate(activity, layoutId, null)

    /**
     * The network error view with its text taken from the string resource messageId.
     */
    fun createErrorView(messageId: Int, retryNetworkRequest: () -> Unit = {}): View =
            createNetworkErrorView(getString(messageId), retryNetworkRequest = retryNetworkRequest)

    fun createNetworkErrorView(text: String = "网络异常，请检查网络", layoutId: Int = R.layout.view_network_error, retryNetworkRequest: () -> Unit = {}): View {
        return View.inflate(activity, layoutId, null).apply {
            // The layout must contain both ids, or setting the text or the listener fails on a
            // null view.
            findViewById<DrawableTextView>(R.id.tvVneNetworkError).text = text
            findViewById<CustomBgTextView>(R.id.tvVneNetworkRetry).setOnClickListener {
                retryNetworkRequest()
            }
        }

    }


    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }


}
