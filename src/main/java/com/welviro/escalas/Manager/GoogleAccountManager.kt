/*
 * Request codes that mark the sign-in screen and the Fit permission screen.
 */
package com.welviro.escalas.Manager

object GoogleAccountManager {
    const val RC_SIGN_IN = 9001
    const val GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 9002
}
