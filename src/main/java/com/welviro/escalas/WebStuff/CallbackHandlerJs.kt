/*
 * Bridges a web page's JavaScript into Kotlin: each postMessage string is forwarded to the
 * jsBgMessageReceived listener if one is set, and dropped otherwise.
 */
package com.welviro.escalas.WebStuff

import android.webkit.JavascriptInterface

import com.welviro.escalas.Exceptions.NullAttributeException

class CallbackHandlerJs {

    fun interface JsBgMessageReceived {
        @Throws(NullAttributeException::class)
        fun messageReceived(message: String) }

    var jsBgMessageReceived: JsBgMessageReceived? = null

    @JavascriptInterface
    @Throws(NullAttributeException::class)
    fun postMessage(fromWeb: String) {
        jsBgMessageReceived?.messageReceived(fromWeb) }
}
