/*
 * Prepares the two app fonts before the welcome screen moves on. attach calls initialize, which
 * loads the bold font and then the regular one in sequence. Each step uses the font file already
 * in external storage, or downloads it first, and then registers the typeface in Store.Font. Only
 * when both steps succeed is the view told that initialization finished; an error in either step
 * stops the chain. detach disposes of the download subscriptions collected in disposables.
 */
package com.cyvonia.business.takeaway.container.welcome

import android.graphics.Typeface
import android.os.Environment
import com.cyvonia.business.takeaway.TakeawayApplicationLike
import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.network.NetworkConfig
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.tool.subscribeOnMain
import com.cyvonia.business.uilib.constants.Messages
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.io.File

class WelcomePresenterImpl(private val view: WelcomeContract.WelcomeView) : WelcomeContract.WelcomePresenter {
    /**
     * Collects the fetch subscriptions made in createFontSingle so that detach can cancel them.
     */
    private val disposables = CompositeDisposable()

    /**
     * Passed to doOnError in loadFonts, where it takes no action on the chain's error.
     */
    private object ErrorIgnorer : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            // do nothing
        }
    }

    override fun attach() {
        initialize()
    }

    override fun detach() {
        disposables.dispose()
    }

    private fun initialize() {
        view.showInitSummary("初始化...")
        loadFonts {
            view.showInitSummary("初始化完成")
            view.onInitFinished()
        }
    }

    private fun loadFonts(onLoaded: () -> Unit) {
        // concat subscribes to the second Single only after the first succeeds, so the regular
        // font is never fetched if the bold one fails; doOnComplete then fires once, after both.
        Single
                .concat(
                        createFontSingle(Store.Font.Style.Bold),
                        createFontSingle(Store.Font.Style.NotBold)
                )
                .doOnComplete(Action {
                    onLoaded()
                })
                .doOnError(ErrorIgnorer)
                .subscribe()
    }

    private fun createFontSingle(style: Store.Font.Style): Single<Any> {
        // summary and fontUrl get their style-specific values inside the create block, only when
        // the Single is subscribed to. For Bold, fontUrl becomes fontBaseUrl plus font_bold.TTF.
        var summary = "初始化模块"
        var fontUrl = ""
        return Single.create<Any> { emitter ->
            val fontPath = when (style) {
                Store.Font.Style.Bold -> {
                    summary += "一"
                    fontUrl = NetworkConfig.fontBaseUrl + "font_bold.TTF"
                    Environment.getExternalStorageDirectory().path + "/cyvonia_takeaway/font_bold.TTF"
                }
                Store.Font.Style.NotBold -> {
                    summary += "二"
                    fontUrl = NetworkConfig.fontBaseUrl + "font.TTF"
                    Environment.getExternalStorageDirectory().path + "/cyvonia_takeaway/font.TTF"
                }
            }
            val file = File(fontPath)
            // A font file that cannot be loaded, found or just downloaded, fails this step.
            val onUnloadable = {
                view.showInitSummary("初始化失败")
                emitter.onError(IllegalStateException("字体文件无法加载"))
            }
            // A missing file is fetched and written to disk, and the Single succeeds only from
            // onWriteDiskComplete, once the new file loads.
            if (!file.exists()) {
                TakeawayApi
                        .fetchRawUrl(fontUrl)
                        .subscribeOnMain {
                            // do nothing
                        }
                        .doOnSubscribe(Consumer {
                            // Registering the fetch subscription lets detach cancel a download
                            // that is still running.
                            this.disposables.add(it)
                        })
                        .doOnSuccess(Consumer { body ->
                            NetworkConfig.downloadFile(
                                    body = body,
                                    fileName = Constants.FontFileResolver.getFontFileName(style),
                                    onWriteDiskStart = { view.showInitSummary(summary) },
                                    onWriteDiskError = { view.showInitSummary("初始化失败") },
                                    onWriteDiskProgress = { progress -> view.showInitSummary(summary + ", 下载" + progress.toInt() + "%") },
                                    onWriteDiskComplete = {
                                        if (loadFontFile(style, file))
                                            emitter.onSuccess(body)
                                        else
                                            onUnloadable()
                                    }
                            )
                        })
                        .doOnError(Consumer {
                            // A failed fetch shows the failure text and passes the throwable to
                            // the view's error display.
                            view.showInitSummary("初始化失败")
                            view.showThrowableError(it, message = "初始化失败")
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe()
            } else if (loadFontFile(style, file)) {
                // loadFonts never reads the emitted value; it only waits for completion.
                emitter.onSuccess("")
            } else {
                onUnloadable()
            }
        }
    }

    private fun loadFontFile(style: Store.Font.Style, file: File): Boolean {
        // The file is read only when no typeface is registered for this style yet, so a repeat
        // call for the same style returns true without touching the file.
        if (Store.Font.getTypeface(style) == null) {
            try {
                val typeface = Typeface.createFromFile(file)
                Store.Font.setTypeface(typeface, style)
            } catch (exception: RuntimeException) {
                // An unreadable file is deleted so that a later run fetches it again; false tells
                // the caller to emit an error instead of success.
                if (!file.delete()) {
                    // 字体文件无法加载且无法删除时，重启应用
                    TakeawayApplicationLike.instance.reStartApplication(Messages.typefaceError)
                }
                return false
            }
        }

        return true
    }
}
