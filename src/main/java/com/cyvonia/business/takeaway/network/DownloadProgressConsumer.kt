package com.cyvonia.business.takeaway.network

import com.cyvonia.business.uilib.util.LogUtils
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import java.io.RandomAccessFile

/**
 * Writes the chunk, advances the shared count and reports a percentage. For example, 2048 of 8192
 * bytes reports 25.0.
 */
class DownloadProgressConsumer(private val file: RandomAccessFile, private val bs: ByteArray, private val ref: Ref.LongRef, private val contentLength: Long, private val onProgress: (Double) -> Unit) : Consumer<Int> {
    override fun accept(bytesRead: Int) {
        file.write(bs, 0, bytesRead)
        ref.element += bytesRead.toLong()
        LogUtils.debug("UtilityNetWork", "------file download: " + ref.element + " of " + contentLength + " " + Thread.currentThread())
        onProgress(100.0 * ref.element / contentLength)
    }
}
