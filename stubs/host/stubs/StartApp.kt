// The start: the app as a phone starts it, with Robolectric as its host. It starts the replacement server
// (EscalasServer), points escalas.web at it and the weather host's proxy too, starts the manifest's
// launcher activity, follows the activities it starts and prints the screen it reaches.
// Run: mvn -B test -Dtest=StartApp
package stubs

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.webkit.CookieSyncManager
import android.webkit.WebView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = EscalasServer(0)
        System.setProperty("escalas.web", server.url())
        System.setProperty("http.proxyHost", "localhost")
        System.setProperty("http.proxyPort", server.port().toString())
        val app = RuntimeEnvironment.getApplication()
        // On a device the WebView allows CookieSyncManager.getInstance(); Robolectric's WebView doesn't.
        CookieSyncManager.createInstance(app)
        // A phone's clock shows today; Robolectric's starts at 1970.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())

        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        while (intent?.component != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            println("Activity: ${type.name}")
            intent = shadowOf(activity).nextStartedActivity
        }
        activity?.findViewById<WebView>(com.welviro.escalas.R.id.main_web_view)?.let {
            println("Loaded URL: ${shadowOf(it).lastLoadedUrl}")
        }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("Dialog: ${it.findViewById<TextView>(android.R.id.message)?.text}")
        }
        ShadowToast.getTextOfLatestToast()?.let { println("Toast: $it") }
        server.stop()
    }
}
