/*
 * Sets up hotfix patching and upgrade checks through Bugly's Beta module, and logs each stage of a
 * patch's download and application. init turns off automatic upgrade checks, turns on hotfix and
 * attaches a PatchListener. It then starts Bugly with a channel and with a token and debug flag
 * that both depend on isDebug. installTinker passes the application-like object to Beta. When a
 * patch takes effect, PatchListener posts a BuglyEvent on RxBus so that other code can react.
 */
package com.cyvonia.business.takeaway.tool

import android.content.Context

import com.tencent.bugly.Bugly
import com.tencent.bugly.BuglyStrategy
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.interfaces.BetaPatchListener
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals
import com.cyvonia.business.takeaway.constants.Constants
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.util.UtilException

object HotfixManager {
    fun installTinker(applicationLike: Any) {
        Beta.installTinker(applicationLike)
    }

    fun init(context: Context, isDebug: Boolean, channel: String = "phone") {
        Beta.autoCheckUpgrade = false
        Beta.enableHotfix = true
        // The listener is assigned before Bugly.init, so patch callbacks are in place when Bugly
        // starts.
        Beta.betaPatchListener = PatchListener()
        Bugly.setIsDevelopmentDevice(context, isDebug)
        val buglyStrategy = BuglyStrategy()
        buglyStrategy.appChannel = channel
        // isDebug selects the token and also sets Bugly's debug flag.
        Bugly.init(context, Constants.TokenSelector.selectToken(isDebug), isDebug, buglyStrategy)
        // TODO: 上报至Bugly平台
        UtilException.reportEvent { tagName, tagValue, t, exceptionInfo, message
            ->
        }
    }

    fun unInit() {
        Beta.unInit()
    }

    fun checkUpgrade() {
        Beta.checkUpgrade(false, true)
    }

    fun killTinkerProcesses(context: Context) {
        ShareTinkerInternals.killAllOtherProcess(context)
    }

    data class BuglyEvent(val msg: String)

    class PatchListener : BetaPatchListener {
        override fun onPatchReceived(patchFile: String) {
            LogUtils.debug("UtilUpdate", "检查到热更新文件,下载地址:$patchFile")
        }

        override fun onDownloadReceived(savedLength: Long, totalLength: Long) {
            // A zero total logs 0% instead of dividing by zero. Multiplying before dividing keeps
            // integer division from truncating early: 512 of 2048 bytes gives 51200 / 2048 = 25%.
            LogUtils.debug("UtilUpdate", "已下载:${(if (totalLength != 0L) 100 * savedLength / totalLength else 0L).toInt()}%")
        }

        override fun onDownloadSuccess(msg: String) {
            LogUtils.debug("UtilUpdate", "热更新文件下载完成,${msg}")
        }

        override fun onDownloadFailure(msg: String) {
            LogUtils.error("UtilUpdate", "热更新文件下载失败,${msg}")
        }

        override fun onApplySuccess(msg: String) {
            LogUtils.debug("UtilUpdate", "热更新文件已生效,${msg}")
            // The message is carried to RxBus subscribers of BuglyEvent once the patch has taken
            // effect.
            RxBus.post(BuglyEvent(msg))
        }

        override fun onApplyFailure(msg: String) {
            LogUtils.error("UtilUpdate", "热更新文件使用失败,${msg}")
        }

        override fun onPatchRollback() {
            LogUtils.info("UtilUpdate", "热更新版本已回退")
        }
    }
}
