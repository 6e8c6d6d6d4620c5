/*
 * On a download error, prints the trace, closes the file and stream, deletes the partial output
 * file, then calls the error callback.
 */
package com.cyvonia.business.takeaway.network

import io.reactivex.functions.Consumer
import java.io.File
import java.io.OutputStream
import java.io.RandomAccessFile

class DownloadErrorConsumer(private val file: RandomAccessFile, private val stream: OutputStream, private val outputFile: File, private val onError: () -> Unit) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
        file.close()
        stream.close()
        outputFile.delete()
        onError()
    }
}
