package com.cyvonia.business.takeaway.network

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import kotlin.jvm.internal.Ref
import java.io.BufferedInputStream

/**
 * Emits the byte count of each read into the shared buffer. With an unknown length of -1, the loop
 * check fails at once and nothing is emitted.
 */
class DownloadSource(private val stream: BufferedInputStream, private val bs: ByteArray, private val bufferSize: Int, private val ref: Ref.LongRef, private val contentLength: Long) : ObservableOnSubscribe<Int> {
    override fun subscribe(emitter: ObservableEmitter<Int>) {
        var c = stream.read(bs, 0, bufferSize)
        while (c != -1 && ref.element < contentLength) {
            emitter.onNext(c)
            c = stream.read(bs, 0, bufferSize)
        }
        emitter.onComplete()
    }
}
