/*
 * Base dialog fragment that logs each lifecycle step and owns a CompositeDisposable that is
 * disposed in onDestroy. By default it records page views: onResume pushes the track title onto
 * ViewPageStack and onDestroy removes it, and track() is called only when push or remove returns
 * true. Subclasses call setupViewPageTrack before onResume to name the page or to switch tracking
 * off.
 */
package com.cyvonia.business.takeaway.base

import android.os.Bundle
import android.support.v4.app.DialogFragment
import com.cyvonia.business.takeaway.tool.ViewPageStack
import com.cyvonia.business.uilib.util.ExceptionHandler
import com.cyvonia.business.uilib.util.LogUtils
import io.reactivex.disposables.CompositeDisposable

/**
 * @Desc: 简单的DialogFragment基类。自动添加ViewPageTrack，降低新Dialog添加的工作量
 *
 */
open class BaseDialogFragmentSimple : DialogFragment() {
    /**
     * TAG is fixed to toString() at construction.
     */
    private val TAG : String = this.toString()

    /**
     * Defaults to true, so a subclass that never calls setupViewPageTrack is tracked and falls
     * into the missing-title path of getTrackTitle.
     */
    private var autoTrack = true
    private var trackTitle : String? = null
    /**
     * Once disposed in onDestroy, anything added later is disposed immediately.
     */
    protected val disposables: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.debug("LifeCycle", "onCreate", TAG)
    }

    override fun onStart() {
        super.onStart()
        LogUtils.debug("LifeCycle", "onStart", TAG)
    }

    override fun onResume() {
        super.onResume()
        LogUtils.debug("LifeCycle", "onResume", TAG)
        // Push here and remove in onDestroy both call getTrackTitle, so the title must not change
        // in between.
        if (autoTrack && ViewPageStack.push(getTrackTitle())){
            ViewPageStack.track()
        }
    }

    override fun onPause() {
        super.onPause()
        LogUtils.debug("LifeCycle", "onPause", TAG)
    }

    override fun onStop() {
        super.onStop()
        LogUtils.debug("LifeCycle", "onStop", TAG)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils.debug("LifeCycle", "onDestroy", TAG)
        disposables.dispose()
        if (autoTrack && ViewPageStack.remove(getTrackTitle())){
            ViewPageStack.track()
        }
    }

    /**
     * Passing false skips both the push and the remove.
     */
    fun setupViewPageTrack(autoTrack: Boolean = true,
                           pageName : String? = null){
        this.autoTrack = autoTrack
        this.trackTitle = pageName
    }

    /**
     * When no title is set, it hands a RuntimeException to ExceptionHandler.safeThrow; if that
     * returns, the class's simple name is used, e.g. "PayDialog" for a subclass named PayDialog.
     */
    private fun getTrackTitle() : String{
        return trackTitle ?: let{
            ExceptionHandler.safeThrow(RuntimeException("$TAG 没有设置TrackTitle,请setupViewPageTrack isAutoTrack为false或指定title"))
            this::class.java.simpleName
        }
    }
}
