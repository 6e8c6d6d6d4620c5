/*
 * An exception type with no code, message or fields of its own.
 */
package com.cyvonia.business.uilib.util

class ZHIgnoreException : Exception()
