/*
 * A ZHApiException subtype that passes its code and message straight through.
 */
package com.cyvonia.business.uilib.util

@SuppressWarnings("unused")
class ZHTokenExpiredException(errCode: Int? = null, errMsg: String)
    : ZHApiException(errCode, errMsg)
{
}
