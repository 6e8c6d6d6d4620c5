/*
 * Runs the app's update work: a background poll that triggers hotfix upgrade checks, a relay of
 * hotfix-applied events to a callback, a server query that compares the offered version code with
 * the installed one, and helpers that launch an installer or an app store. Poll subscriptions and
 * in-flight update requests all go into one CompositeDisposable, so stopPolling cancels all of
 * them at once. Each startPolling adds a new event subscription and a new interval, so it should
 * be paired with stopPolling.
 */
package com.cyvonia.business.takeaway.tool

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.support.v4.content.FileProvider
import com.cyvonia.business.takeaway.TakeawayApplicationLike
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.model.info.UpdateInfo
import com.cyvonia.business.takeaway.network.TakeawayApi
import com.cyvonia.business.uilib.constants.AppConstants
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.util.SdkVersion
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit

object UpdateManager {

    /**
     * clear() disposes the current members but keeps the container usable, so polling can start
     * again after stopPolling.
     */
    private val disposables = CompositeDisposable()

    fun startPolling(onBuglyApplySuccess: (msg: String) -> Unit) {
        LogUtils.debug("UtilUpdate", "轮询任务开始")
        // 监听Bugly热修复成功回调的RxBus事件
        disposables.add(RxBus.toObservable(HotfixManager.BuglyEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event -> onBuglyApplySuccess(event.msg) })
        // 监听固定间隔的轮询任务; checkUpgrade blocks, so it runs on the io scheduler, not on the computation threads that every throttle shares
        disposables.add(Observable.interval(3, 300, TimeUnit.SECONDS, Schedulers.io())
                .doOnNext {
                    // The counter starts at 0 three seconds after subscribing and then ticks every
                    // 300 seconds; the upgrade check runs on that io thread before the tick's
                    // completion log.
                    LogUtils.debug("UtilUpdate", "开始执行第${it}次轮询任务")
                    checkHotfixUpgrade()
                }
                .subscribe { LogUtils.debug("UtilUpdate", "第${it}次轮询任务执行结束") })
    }

    fun stopPolling() {
        disposables.clear()
        LogUtils.debug("UtilUpdate", "轮询任务停止")
    }

    /**
     * 判断是否需要更新
     */
    private fun shouldUpdate(versionCode: Int): Boolean {
        // Example: with installed version code 40, a server code of 40 counts as an update only
        // when debug settings are on, while 41 counts either way.
        if (Store.DebugSettings.debugEnabled) return versionCode >= Store.versionCode
        return versionCode > Store.versionCode
    }

    private fun checkHotfixUpgrade() {
        HotfixManager.checkUpgrade()
    }

    /**
     * 检查版本更新信息
     */
    fun checkUpdate(onShouldUpdate: (update: UpdateInfo) -> Unit, onNotUpdate: () -> Unit = {}) {
        // Reports the device kind and vendor label taken from the phone detector, with the earlier
        // vendor check winning if both match. On error neither callback runs. The request's
        // disposable joins the shared container, so stopPolling cancels it too.
        TakeawayApi.updateDevicePartner(
                posKind = if (Store.PhoneDetector.isPhoneOrSunmi) AppConstants.DeviceKind.phone else AppConstants.DeviceKind.pos,
                vendorKind = when {
                    Store.PhoneDetector.isLkl -> "LKL"
                    Store.PhoneDetector.isSunmi -> "SUNMI"
                    else -> "GENERAL"
                })
                .asRequest { }
                .onSubscribe { disposables.add(it) }
                .onSuccess { if (shouldUpdate(it.versionCode)) onShouldUpdate(it) else onNotUpdate() }
                .onError { }
                .execute()
    }

    /**
     * 安装升级APK文件
     */
    fun installUpdateApk() {
        // The APK is expected at a fixed path under the external storage root; if it is absent,
        // only a toast is shown.
        val apkPath = Environment.getExternalStorageDirectory().absolutePath + "/cyvonia_takeaway/update.apk"
        val apkFile = File(apkPath)
        val app = TakeawayApplicationLike.instance.application
        if (apkFile.exists().not()) {
            ToastHelper.showToast("文件不存在！")
        } else {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            val data: Uri
            if (SdkVersion.isAndroidNougatOrLater) {
                // 从Application启动Activity需要NEW_TASK
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK
                data = FileProvider.getUriForFile(app, app.packageName + ".fileProvider", apkFile)
            } else {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                data = Uri.fromFile(apkFile)
            }
            intent.setDataAndType(data, "application/vnd.android.package-archive")
            app.startActivity(intent)
        }
    }

    /**
     * 启动应用商店
     */
    fun openAppMarket(context: Context, specificAppId: String?) {
        // A null id opens a fixed activity of the store package directly; otherwise the store's
        // launcher activity is looked up and given the id as the toAppId extra.
        if (specificAppId == null) {
            val intent = Intent()
            intent.component = ComponentName("com.centerm.lklapplicationshop", "com.centerm.lklapplicationshop.activity.AutoactivityActivity")
            context.startActivity(intent)
        } else {
            val packageManager = context.packageManager
            var packageInfo: PackageInfo? = null
            try {
                packageInfo = packageManager.getPackageInfo("com.centerm.lklapplicationshop", 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                // If the store package is not installed, the method returns without launching
                // anything.
                return
            }
            val packageName = packageInfo?.packageName
            val resolveIntent = Intent(Intent.ACTION_MAIN, null)
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            resolveIntent.`package` = packageName
            val infolist = packageManager.queryIntentActivities(resolveIntent, 0)
            // Only the first launcher activity is used; if the store exposes none, nothing starts.
            val info = infolist.firstOrNull()
            if (info != null) {
                val className = info.activityInfo.name
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.putExtra("toAppId", specificAppId)
                val cn = ComponentName(packageName, className)
                // CLEAR_TASK together with NEW_TASK clears any existing task of the store first,
                // so it opens fresh on the passed app id.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.component = cn
                context.startActivity(intent)
            }
        }
    }

}
