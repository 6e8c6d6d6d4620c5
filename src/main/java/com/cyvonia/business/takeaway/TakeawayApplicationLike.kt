/*
 * Runs app-wide startup and teardown for a Tinker-hosted application. onBaseContextAttached
 * installs Tinker first. onCreate then installs LeakCanary, derives the debug flag and sets up
 * hotfix and push in every process that gets past the LeakCanary check, while resources, ringing,
 * logging, the network receiver, tracking, the print queue and the RxJava error handler are set up
 * only in the main process. onTerminate undoes the hotfix setup everywhere, and the receiver and
 * ring manager only in the main process. The companion's instance is assigned inside onCreate, so
 * it cannot be read before that.
 */
package com.cyvonia.business.takeaway

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.facebook.stetho.Stetho
import com.igexin.sdk.PushManager
import com.squareup.leakcanary.LeakCanary
import com.tencent.tinker.loader.app.DefaultApplicationLike
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.takeaway.network.NetworkConfig
import com.cyvonia.business.takeaway.network.StoreSettingsApi
import com.cyvonia.business.takeaway.print.PrintQueue
import com.cyvonia.business.takeaway.receiver.NetworkConnectChangedReceiver
import com.cyvonia.business.takeaway.service.RestartService
import com.cyvonia.business.takeaway.service.ZGTIntentService
import com.cyvonia.business.takeaway.service.ZGTPushService
import com.cyvonia.business.takeaway.tool.AppInitializer
import com.cyvonia.business.takeaway.tool.EventTracker
import com.cyvonia.business.takeaway.tool.HotfixManager
import com.cyvonia.business.takeaway.tool.SensorsTracker
import com.cyvonia.business.takeaway.tool.TakeawayRingManager
import com.cyvonia.business.takeaway.tool.ToastHelper
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.util.ProcessManager
import com.cyvonia.business.uilib.util.ResourceUtils
import com.cyvonia.business.uilib.util.ScreenUtils
import com.cyvonia.business.uilib.util.UtilException
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import kotlin.properties.Delegates

class TakeawayApplicationLike(
        application : Application,
        tinkerFlags : Int,
        tinkerLoadVerifyFlag : Boolean,
        applicationStartElapsedTime : Long,
        applicationStartMillisTime : Long,
        tinkerResultIntent : Intent
) : DefaultApplicationLike(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent) {
    companion object  {

        /**
         * Delegates.notNull throws IllegalStateException if this is read before onCreate assigns
         * it, which includes LeakCanary's analyzer process, where onCreate returns before the
         * assignment.
         */
        var instance : TakeawayApplicationLike by Delegates.notNull()
            private set

        /**
         * Set at the very start of onCreate, before the LeakCanary check, so wasCreated can be
         * true even where instance was never assigned.
         */
        private  var isCreated = false
        public fun wasCreated() : Boolean{ return isCreated }

        /**
         * The property instance already produces a JVM getter named getInstance, so this function
         * needs a different JVM name to avoid a signature clash.
         */
        @JvmName("readInstance")
        fun getInstance() = instance
    }
    val TAG = "TakeawayApplicationLike"
    override fun onCreate() {
        super.onCreate()
        isCreated = true
        LogUtils.debug("LifeCycle", "onCreate", TAG)

        // Inside LeakCanary's heap-analysis process everything below is skipped, so no debug flag,
        // instance, hotfix or push setup happens there.
        if (!attemptInitLeakCanary()) {
            return
        }

        // Any non-production web config turns debug on, and hotfix, logging, Stetho and Sensors
        // init below all read this value, so it must be set first.
        Store.DebugSettings.debugEnabled = !NetworkConfig.isProductionWeb
        instance = this

        // Hotfix and push registration sit outside the main-process check, so they run in every
        // process that reaches this point.
        HotfixManager.init(application, Store.DebugSettings.debugEnabled)
        //注册个推服务
        PushManager.getInstance().initialize(application, ZGTPushService::class.java)
        PushManager.getInstance().registerPushIntentService(application, ZGTIntentService::class.java)
        if(isMainProcess()){
            ResourceUtils.setResources(application.resources)
            TakeawayRingManager.initialize( application)
            ScreenUtils.setResources(application.resources)
            LogUtils.setEnabled(Store.DebugSettings.debugEnabled)
            registerNetworkChanged()

            if(Store.DebugSettings.debugEnabled){
                Stetho.initializeWithDefaults(application)
            }
            AppInitializer.install()
            SensorsTracker.init(application,Store.DebugSettings.debugEnabled)

            EventTracker.trackProject()
            PrintQueue.init(application)

            // Errors RxJava cannot deliver to a subscriber are reported here instead of going to
            // RxJava's default handling, which passes them to the thread's uncaught-exception
            // handler.
            RxJavaPlugins.setErrorHandler(Consumer<Throwable> { e ->
                UtilException.reportException("Source", "RxJavaPlugins.ErrorHandler", e)
            })
        }
    }
    /**
     * A null process name counts as the main process, so main-process setup still runs when the
     * name cannot be read.
     */
    private fun isMainProcess() : Boolean{
        val mainName = application.packageName
        val processName = ProcessManager.getCurrentProcessName(application)
        LogUtils.debug(TAG, mainName, processName)
        return processName == null || processName == mainName
    }

    private var mNetworkChangedReceiver: NetworkConnectChangedReceiver? = null

    private fun registerNetworkChanged() {
        mNetworkChangedReceiver = NetworkConnectChangedReceiver()
        mNetworkChangedReceiver?.register(application)
    }

    private fun unregisterNetworkChanged() {
        mNetworkChangedReceiver?.unregister(application)
    }

    /**
     * Returns false inside LeakCanary's analyzer process; otherwise it installs LeakCanary and
     * returns true so onCreate continues.
     */
    private fun attemptInitLeakCanary() : Boolean {
        //如果是LeakCanary与App使用同一进程的引用追踪服务那么就不进行初始化LeakCanary
        if (LeakCanary.isInAnalyzerProcess(application)) {
            return false
        }
        LeakCanary.install(application)
        return true
    }

    /**
     * Called before onCreate, so Tinker is installed before any other initialization here.
     */
    override fun onBaseContextAttached(base: Context) {
        super.onBaseContextAttached(base)
        LogUtils.debug("LifeCycle", "onBaseContextAttached", TAG)
        HotfixManager.installTinker(this)
    }


    override fun onTerminate() {
        super.onTerminate()
        LogUtils.debug("LifeCycle", "onTerminate", TAG)
        HotfixManager.unInit()
        if (isMainProcess()){
            unregisterNetworkChanged()
            TakeawayRingManager.destroy()
        }
    }

    /**
     * Logs out first. On success it shows a toast, starts RestartService, and 2000 ms later resets
     * the print queue and kills the app and Tinker processes. On failure it only shows an error
     * toast and nothing restarts.
     */
    fun reStartApplication(reason: String){
        LogUtils.error("TAG", "----reStartApplication!!!")
        EventTracker.trackRestartApp(reason)
        StoreSettingsApi.logout(
            {
                // Posting to the main looper lets the Toast show whichever thread the logout
                // callback runs on.
                Handler(Looper.getMainLooper()).post { Toast.makeText(application , "正在重启应用...",
                    Toast.LENGTH_LONG).show() }
                application.startService(Intent(application, RestartService::class.java))
                Handler(Looper.getMainLooper()).postDelayed({
                    PrintQueue.reset(application)
                    ProcessManager.killAppProcesses(application, "com.cyvonia.business.takeaway")
                    HotfixManager.killTinkerProcesses(application)
                }, 2000)
            },
            { ToastHelper.showToast("退出异常") }
        )
    }
}
