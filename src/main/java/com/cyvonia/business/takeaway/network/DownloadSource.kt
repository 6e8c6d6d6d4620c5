package com.cyvonia.business.takeaway.network

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import kotlin.jvm.internal.Ref
import java.io.BufferedInputStream

/**
 * Emits the byte count of each read into the shared buffer, until the stream ends or, with a known
 * length, that many bytes are written. An unknown length is -1.
 */
class DownloadSource(private val stream: BufferedInputStream, private val buffer: ByteArray, private val bufferSize: Int, private val bytesWritten: Ref.LongRef, private val contentLength: Long) : ObservableOnSubscribe<Int> {
    override fun subscribe(emitter: ObservableEmitter<Int>) {
        var bytesRead = stream.read(buffer, 0, bufferSize)
        while (bytesRead != -1 && (contentLength < 0 || bytesWritten.element < contentLength)) {
            emitter.onNext(bytesRead)
            bytesRead = stream.read(buffer, 0, bufferSize)
        }
        emitter.onComplete()
    }
}
