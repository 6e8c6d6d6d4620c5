/*
 * On completion of a download, flushes the file stream and then calls the completion callback.
 */
package com.cyvonia.business.takeaway.network

import io.reactivex.functions.Action
import java.io.OutputStream

class DownloadCompleteAction(private val stream: OutputStream, private val onComplete: () -> Unit) : Action {
    override fun run() {
        stream.flush()
        onComplete()
    }
}
