/*
 * Installs a process-wide crash handler: install keeps whatever default uncaught-exception handler
 * was set before and puts this object in its place. Each uncaught exception is printed, reported,
 * shown as a long toast in debug mode, then passed to the kept handler, or, when there was none,
 * ended by killing the process.
 */
package com.cyvonia.business.takeaway.tool

import android.os.Process
import android.widget.Toast
import com.cyvonia.business.takeaway.TakeawayApplicationLike
import com.cyvonia.business.takeaway.model.Store
import com.cyvonia.business.uilib.util.LogUtils
import com.cyvonia.business.uilib.util.UtilException

object AppInitializer : Thread.UncaughtExceptionHandler {

    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    fun install() {
        // Read before replacing so the earlier handler can be chained; call install once, or this
        // object is stored as its own previous handler.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        LogUtils.debug("CrashHandler", "uncaughtException", previousHandler, Store.DebugSettings.debugEnabled)
        ex.printStackTrace()
        UtilException.reportException("Thread Name", thread.name, ex)
        if (Store.DebugSettings.debugEnabled) {
            Toast.makeText(
                TakeawayApplicationLike.instance.application,
                "程序出错啦:" + ex.toString(), Toast.LENGTH_LONG
            ).show()
        }
        if (previousHandler != null) {
            previousHandler!!.uncaughtException(thread, ex) // 如果系统提供了默认的异常处理器，则交给系统去结束程序，否则就由自己结束自己
        } else {
            Process.killProcess(Process.myPid())
            System.exit(10)
        }
    }
}
