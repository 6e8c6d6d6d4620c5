/*
 * Handles hidden-sequence entry and the update check for the about screen. Tapped characters build
 * up in inputBuffer. When the buffer's base64 form equals one of two fixed values, the buffer is
 * cleared and the view opens the advanced screen as "business" or "engineer".
 */
package com.cyvonia.business.takeaway.container.settings.about

import com.cyvonia.business.takeaway.model.info.UpdateInfo
import com.cyvonia.business.takeaway.tool.ToastHelper
import com.cyvonia.business.takeaway.tool.UpdateManager
import com.cyvonia.business.uilib.util.StringHelper
import io.reactivex.disposables.CompositeDisposable

class AboutPresenterImpl(private val view: AboutContract.AboutView) : AboutContract.AboutPresenter {

    private val disposables = CompositeDisposable()

    /**
     * The buffer is cleared only on a match. Because the whole buffer is compared, it must equal a
     * target exactly; ending with the target is not enough.
     */
    private var inputBuffer = ""

    override fun attach() {}

    override fun detach() {
        disposables.dispose()
    }

    override fun onInputChar(currentStr: String) {
        inputBuffer += currentStr
        when (StringHelper.base64Encode(inputBuffer)) {
            "MDAw" -> {
                inputBuffer = ""
                view.navigateToUltraMan("business")
            }
            "MDAxMTIy" -> {
                inputBuffer = ""
                view.navigateToUltraMan("engineer")
            }
        }
    }

    override fun checkForUpdate(onShouldUpdate: (updateInfo: UpdateInfo) -> Unit) {
        // The first callback is forwarded to the caller unchanged, and the trailing lambda shows a
        // toast saying the app is already up to date.
        UpdateManager.checkUpdate(onShouldUpdate = { onShouldUpdate(it) }) {
            ToastHelper.showToast("当前已是最新版本，无需更新")
        }
    }
}
