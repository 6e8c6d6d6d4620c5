/*
 * Serialises printing through a single-thread executor. print queues a job that writes every piece
 * of the receipt to the connected socket's stream, and the outcome comes back through callbacks
 * posted to the main looper. reset swaps in a fresh executor so that jobs still waiting are
 * dropped.
 */
package com.cyvonia.business.takeaway.print

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.cyvonia.business.takeaway.tool.BluetoothHelper
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Sends receipts to the connected Bluetooth printer one at a time, off the main thread, and
 * reports each result on the main thread.
 */
object PrintQueue {

    /**
     * Null before init and briefly during reset; print creates an executor itself if none exists.
     */
    private var executor: ExecutorService? = null
    /**
     * Created on first use and shared by every job, so each callback runs on the main thread.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun init(application: Application) {
        if (executor == null) executor = Executors.newSingleThreadExecutor()
    }

    /**
     * Drops the receipts still waiting; the one being written is finished.
     */
    fun reset(application: Application) {
        executor?.shutdownNow()
        executor = null
        init(application)
    }

    fun print(list: List<StreamWritable>, onSuccess: () -> Unit, onError: (PrintErrorInfo) -> Unit) {
        // Lets print work even if init was never called.
        val queue = executor ?: Executors.newSingleThreadExecutor().also { executor = it }
        queue.execute {
            val socket = BluetoothHelper.socket
            // The connection is checked when the job runs, not when it is queued. If the printer
            // drops while jobs are waiting, each of them reports the error in turn.
            if (socket == null || !BluetoothHelper.isConnected()) {
                mainHandler.post { onError(PrintErrorInfo("打印失败", "打印机连接失败，请重新打印或断开后重连尝试")) }
                return@execute
            }
            try {
                val out = socket.outputStream
                list.forEach { it.writeTo(out) }
                // Flushed after all the pieces, so the whole receipt has been handed to the stream
                // before success is posted.
                out.flush()
                mainHandler.post { onSuccess() }
            } catch (e: IOException) {
                mainHandler.post { onError(PrintErrorInfo("打印失败", e.message ?: "打印机写入失败")) }
            }
        }
    }
}
