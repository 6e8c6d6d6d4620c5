/*
 * Fetches the update from a URL and passes the response body to NetworkConfig.downloadFile, which
 * saves it as "update.apk", forwards progress and failure to the view, and then installs the APK.
 * attach and detach do nothing, so the presenter holds no lifecycle state beyond its two
 * disposables.
 */
package com.cyvonia.business.takeaway.container.bottomnavigation.update

import android.os.Handler
import com.cyvonia.business.takeaway.network.NetworkConfig
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.takeaway.tool.UpdateManager
import com.cyvonia.business.takeaway.tool.subscribeOnMain
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class UpdatePresenterImpl(val mView: UpdateContract.UpdateView) : UpdateContract.UpdatePresenter {
    override fun attach() {
    }
    override fun detach() {
    }

    /**
     * Receives the handle for the file download from downloadFile's first callback, and
     * cancelDownload disposes only this handle.
     */
    private var disposable: Disposable? = null
    /**
     * Collects the fetch subscription once it is subscribed.
     */
    private var compositeDisposable = CompositeDisposable()

    fun startDownload(downloadUrl: String, forceUpdate: Boolean) {
        TakeawayApi.fetchRawUrl(downloadUrl)
                .subscribeOnMain {}
                .doOnSubscribe {
                    compositeDisposable.add(it)
                }
                .doOnError {
                    // Handler() takes the looper of the thread that runs this error callback and
                    // posts the failure to that thread.
                    Handler().post {
                        mView.onDownloadFailed()
                    }
                }
                .doOnSuccess { body ->
                    NetworkConfig.downloadFile(body,
                            "update.apk",
                            { disposable = it },
                            { mView.onDownloadFailed() },
                            { mView.onDownloadProgress(it) },
                            { UpdateManager.installUpdateApk() }
                    )
                }
                .subscribe()
    }

    fun cancelDownload() {
        disposable?.dispose()
    }
}
