/*
 * Wraps WebView with fixed settings and two clients, and hands page events to callers through two
 * replaceable lambdas. Every constructor runs init, which turns on JavaScript and DOM storage,
 * fits pages to the screen width, and blocks network images until LoggingWebViewClient sees a page
 * finish. The chrome client reports progress 100 to mOnPageFinished and each title to
 * mOnReceiveTitle. It also drives progressBar when one is set, and onScrollChanged keeps that bar
 * at the visible top-left. clearAndRemove blanks the page, drops history and detaches the view.
 */
package com.cyvonia.business.uilib.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AbsoluteLayout
import android.widget.ProgressBar
import com.cyvonia.business.uilib.util.LogUtils

class SafeWebView : WebView {
    /**
     * Receives the view and each new title; the no-op default lets callers set only the callbacks
     * they need.
     */
    var mOnReceiveTitle : (WebView, String) -> Unit = {_, _ ->}
    /**
     * Fires when load progress reaches 100, from the chrome client rather than from
     * LoggingWebViewClient.onPageFinished, and gets the view's current url.
     */
    var mOnPageFinished : (WebView, String) -> Unit = {_, _ ->}

    companion object {
        private var TAG = "SafeWebView"
    }

    private var progressBar: ProgressBar? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun init() {
        settings.apply {
            setInitialScale(1)
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            // LoggingWebViewClient.onPageFinished clears this and nothing sets it again, so only
            // the first page in a view has its images held back until it finishes.
            blockNetworkImage = true;
            setAppCacheEnabled(true)
        }

        webViewClient = LoggingWebViewClient()
        webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                Log.d(TAG, "onProgressChanged $newProgress")
                if (newProgress == 100) {

                    mOnPageFinished.invoke(view, url)
                }
                if (progressBar != null) {
                    if (newProgress == 100) {
                        // The 200 ms delay lets the full bar show briefly before it hides.
                        postDelayed(object : Runnable {
                            override fun run() {
                                progressBar!!.visibility = View.GONE
                            }
                        }, 200)
                    } else {
                        // A bar hidden after an earlier load shows again once a new load reports
                        // progress.
                        if (progressBar?.visibility == View.GONE) progressBar?.visibility =
                            View.VISIBLE
                        progressBar?.progress = newProgress
                    }
                    super.onProgressChanged(view, newProgress)
                }
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                LogUtils.d(TAG, "onReceivedTitle", view.title, title)
                mOnReceiveTitle.invoke(view, title)
            }
        }
    }

    protected override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        if (progressBar == null) {
            super.onScrollChanged(l, t, oldl, oldt)
            return
        }
        // Moving the bar to the scroll offset keeps it at the visible top-left while content
        // scrolls; the cast needs the bar to carry AbsoluteLayout params.
        val lp = progressBar?.layoutParams as AbsoluteLayout.LayoutParams
        lp.x = l
        lp.y = t
        progressBar?.layoutParams = lp
        super.onScrollChanged(l, t, oldl, oldt)
    }

    fun clearAndRemove() {
        // An empty HTML document replaces the shown page before history is cleared and the view
        // leaves its parent, which must be a ViewGroup.
        loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        clearHistory()
        (parent as ViewGroup).removeView(this)
    }

    class LoggingWebViewClient : WebViewClient() {
        /**
         * Every navigation is loaded in this same view instead of being passed to another app.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // load this url; true, as this view already loads it
            view.loadUrl(request.url.toString())
            return true
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            LogUtils.d(TAG, "onPageStarted", view.title, url)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            LogUtils.d(TAG, "onPageFinished", view.title, url)
            view.settings.blockNetworkImage = false;
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
        }
    }
}
