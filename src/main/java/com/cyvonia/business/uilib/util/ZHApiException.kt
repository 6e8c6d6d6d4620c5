/*
 * An open subclass of ZHException that passes its code and message straight through.
 */
package com.cyvonia.business.uilib.util

@SuppressWarnings("unused")
open class ZHApiException(errCode: Int? = null, message: String)
    : ZHException(errCode, message)
{
}
