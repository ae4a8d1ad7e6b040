/*
 * Drives the activities under Robolectric. It covers the splash screen's network check and its
 * retry dialog, and the main screen's WebView settings, progress bar and navigation. It also
 * covers logout from a flagged page URL, the two-press exit and the push service's registration.
 * Network loss is made by setting the shadow ConnectivityManager's active network to null and
 * later putting the saved one back.
 */
package com.welviro.escalas

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.widget.ProgressBar
import com.welviro.escalas.Utils.Env
import com.welviro.escalas.Utils.EscalasUtils
import com.welviro.escalas.WebStuff.CallbackHandlerJs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest : AppFixture() {
    /**
     * A getter, so each use takes the system service of the running test's application.
     */
    private val connectivity get() = shadowOf(app.getSystemService(ConnectivityManager::class.java))

    /**
     * Presses Retry on the newest dialog, then runs the looper so that its effect happens before
     * the caller checks: a fresh dialog or a started activity.
     */
    private fun clickRetry(): AlertDialog {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    /**
     * A main-frame GET with a user gesture, as a tapped link gives to shouldOverrideUrlLoading.
     */
    private fun navigation(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun launchOnlineStartsMain() {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // With a network, the splash starts MainActivity at once and finishes.
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun launchOfflineAsksAgainUntilOnline() {
        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        val first = clickRetry()
        // Retrying while still offline starts nothing and opens another dialog.
        assertNull(shadowOf(splash).nextStartedActivity)
        connectivity.setActiveNetworkInfo(network)
        // The dialog clicked now is the one left by the failed retry; with the network back, its
        // Retry starts MainActivity.
        assertNotSame(first, clickRetry())
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }

    @Test
    fun mainScreenLoadsWebAppAndFollowsNavigation() {
        val main = startMain()
        val web = shadowOf(webView(main))
        // The first page loaded is the web app's base URL.
        assertEquals(Env.ESCALA_WEB, web.lastLoadedUrl)
        assertTrue(webView(main).settings.javaScriptEnabled && webView(main).settings.domStorageEnabled)
        // HTTP content is never loaded inside HTTPS pages.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(main).settings.mixedContentMode)
        assertTrue(web.getJavascriptInterface("Android") is CallbackHandlerJs)

        val bar = main.findViewById<ProgressBar>(R.id.web_progress_bar)
        // A finished page hides the progress bar, and following a link shows it again.
        web.webViewClient.onPageFinished(webView(main), Env.ESCALA_WEB)
        assertEquals(View.GONE, bar.visibility)
        web.webViewClient.shouldOverrideUrlLoading(webView(main), navigation("${Env.ESCALA_WEB}/visitas"))
        assertEquals(View.VISIBLE, bar.visibility)

        val network = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // Offline, following a link opens the no-connection dialog. After Retry with the network
        // back, the base URL is loaded, not the /visitas page nor the /perfil link.
        connectivity.setActiveNetworkInfo(null)
        webView(main).loadUrl("${Env.ESCALA_WEB}/visitas")
        web.webViewClient.shouldOverrideUrlLoading(webView(main), navigation("${Env.ESCALA_WEB}/perfil"))
        connectivity.setActiveNetworkInfo(network)
        clickRetry()
        assertEquals(Env.ESCALA_WEB, web.lastLoadedUrl)
    }

    @Test
    fun logoutClearsPreferencesAndCookies() {
        CookieManager.getInstance().setCookie(Env.ESCALA_WEB, "session=abc")
        val main = startMain()
        val prefs = PreferenceManager.getDefaultSharedPreferences(main)
        // Last alarm id stands in the default preferences that a logout must wipe.
        prefs.edit().putInt("Last alarm id", 2).commit()
        val client = shadowOf(webView(main)).webViewClient
        // logout=0 is no logout, so the session cookie stays.
        client.onPageFinished(webView(main), "${Env.ESCALA_WEB}/inicio?logout=0")
        assertTrue(EscalasUtils.isAuth(CookieManager.getInstance()))
        // logout=1 clears the default preferences and the cookies, so isAuth turns false.
        client.onPageFinished(webView(main), "${Env.ESCALA_WEB}/inicio?logout=1")
        assertFalse(prefs.contains("Last alarm id"))
        assertFalse(EscalasUtils.isAuth(CookieManager.getInstance()))
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val main = startMain()
        // The first press only shows the exit hint.
        main.onBackPressed()
        assertEquals(main.getString(R.string.back_to_exit), ShadowToast.getTextOfLatestToast())
        // 2100 ms passes, beyond the two-second window, so the next press again counts as a first
        // press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        main.onBackPressed()
        assertFalse(main.isFinishing)
        // A press within two seconds of the previous one finishes the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun pushServiceIsRegisteredAndStarts() {
        // The manifest must declare exactly one service for the Firebase messaging event, and it
        // must be FCMService.
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        val services = app.packageManager.queryIntentServices(intent, 0)
        assertEquals(FCMService::class.java.name, services.single().serviceInfo.name)
        // Creating the service through Robolectric's lifecycle must succeed.
        assertTrue(Robolectric.buildService(FCMService::class.java, intent).create().get() is FCMService)
    }
}
