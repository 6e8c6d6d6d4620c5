/*
 * Queries ActivityManager about the app's services, tasks and processes. killAppProcesses stops
 * matching services, finishes tasks through finishAllTasks, then kills its own process; the two
 * lookups scan the running process list and report failures through safeThrow instead of throwing.
 */
package com.cyvonia.business.uilib.util

import android.annotation.TargetApi
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build

object ProcessManager {
    fun killAppProcesses(context: Context, appId: String) {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningServices = activityManager.getRunningServices(Int.MAX_VALUE)

        // A prefix test on the process name, so appId "com.a" matches "com.a:push" and also
        // "com.ab".
        runningServices.filter { it.process.startsWith(appId) }.forEach {
            context.stopService(Intent().setComponent(it.service))
        }
        finishAllTasks(context)
        // Killing its own pid ends this code, so stopping services and finishing tasks has to come
        // first.
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun finishAllTasks(context: Context) {
        val tasks = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).appTasks
        // appTasks needs API 21 per the annotation; each task is finished and removed from the
        // recents list.
        tasks?.forEach { it.finishAndRemoveTask() }
    }

    /**
     * 返回当前进程的进程名
     */
    @Suppress("DEPRECATION")
    fun getCurrentProcessName(context: Context): String? {
        val pid = android.os.Process.myPid()
        var processName: String? = null
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        try {
            // Matches on pid; if no entry has it, or the lookup throws, the result stays null.
            processName = manager.runningAppProcesses.firstOrNull { it.pid == pid }?.processName
        } catch (e: Exception) {
            RuntimeException("获取进程号对应的进程名异常", e).safeThrow()
        }
        return processName
    }

    @Suppress("DEPRECATION")
    fun isAppInForeground(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        val processInfo = am.runningAppProcesses.firstOrNull {
            it.processName == context.packageName
        }

        if (processInfo != null) {
            try {
                // 进程重要性为 IMPORTANCE_FOREGROUND 时返回 true
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true
                }
            } catch (e: Exception) {
                RuntimeException("获取进程号对应的进程名异常", e).safeThrow()
                // A failure while reading importance is reported and returns false.
                return false
            }
        }
        return false
    }
}
