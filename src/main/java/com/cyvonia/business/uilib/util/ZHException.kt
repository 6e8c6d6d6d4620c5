/*
 * Base exception holding an optional numeric error code and a message string.
 */
package com.cyvonia.business.uilib.util

@SuppressWarnings("unused")
open class ZHException(val errCode: Int? = null, val errMsg: String) : Exception()
