/*
 * Lets an object write itself to an OutputStream, possibly throwing IOException.
 */
package com.cyvonia.business.takeaway.print

import java.io.IOException
import java.io.OutputStream

interface StreamWritable {
    @Throws(IOException::class)
    fun writeTo(outputStream: OutputStream)
}
