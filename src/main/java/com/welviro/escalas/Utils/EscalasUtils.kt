/*
 * Reads the web app's session cookie at Env.ESCALA_WEB and whether the device is online.
 */
package com.welviro.escalas.Utils

import android.content.Context
import android.net.ConnectivityManager
import android.webkit.CookieManager

object EscalasUtils {

    /**
     * The user has a session when the web app has left a cookie.
     */
    fun isAuth(cookieManager: CookieManager): Boolean {
        return !cookieManager.getCookie(Env.ESCALA_WEB).isNullOrEmpty()
    }

    fun isNetworkConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives null, which counts as offline.
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }

    fun getCookies(url: String): String {
        // A URL without cookies gives an empty string, never null.
        return CookieManager.getInstance().getCookie(url) ?: ""
    }
}
