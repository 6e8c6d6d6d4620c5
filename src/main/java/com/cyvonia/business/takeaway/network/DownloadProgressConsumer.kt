/*
 * For each chunk count, writes that many bytes from the shared buffer to the file, adds them to
 * the running total and reports percent done.
 */
package com.cyvonia.business.takeaway.network

import com.cyvonia.business.uilib.util.LogUtils
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import java.io.RandomAccessFile

class DownloadProgressConsumer(private val file: RandomAccessFile, private val buffer: ByteArray, private val bytesWritten: Ref.LongRef, private val contentLength: Long, private val onProgress: (Double) -> Unit) : Consumer<Int> {
    override fun accept(bytesRead: Int) {
        file.write(buffer, 0, bytesRead)
        bytesWritten.element += bytesRead.toLong()
        LogUtils.debug("UtilityNetWork", "------file download: " + bytesWritten.element + " of " + contentLength + " " + Thread.currentThread())
        // For example, 4096 of 8192 bytes written reports 50.0.
        onProgress(100.0 * bytesWritten.element / contentLength)
    }
}
