package com.welviro.escalas

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebView
import com.welviro.escalas.Database.Preferences.UserSingleton
import com.welviro.escalas.WebStuff.CallbackHandlerJs
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.EscalasServer

/**
 * Each test gets a fresh replacement server that escalas.web points at, no session cookie and no user.
 */
abstract class AppFixture {
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected lateinit var server: EscalasServer

    @Before
    fun startServer() {
        UserSingleton.close()
        // On a device the WebView allows CookieSyncManager.getInstance(); Robolectric's WebView doesn't.
        CookieSyncManager.createInstance(app)
        // A phone's clock shows today; Robolectric's starts at 1970.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
        CookieManager.getInstance().removeAllCookie()
        server = EscalasServer(0)
        System.setProperty("escalas.web", server.url())
    }

    @After
    fun stopServer() = server.stop()

    protected fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    protected fun webView(main: MainActivity): WebView = main.findViewById(R.id.main_web_view)

    protected fun bridge(main: MainActivity) = shadowOf(webView(main)).getJavascriptInterface("Android") as CallbackHandlerJs

    /** Runs the main looper, where Volley delivers, until find gives something. */
    protected fun <T> await(find: () -> T?): T {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            find()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("nothing arrived")
    }

    protected fun request(path: String) = await { server.requests.lastOrNull { it.method == "POST" && it.path == path } }
}
