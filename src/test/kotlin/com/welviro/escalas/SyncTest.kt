/*
 * Follows the Google Fit sync against the local server. Sign-in comes first and then the
 * permission screen. The first sync posts the past year of history to the Retrospective endpoints,
 * and later syncs post only newer data, at most once a day. The Fit history is read from a JSON
 * file that the fit.history property names, and each test writes its points there. It also covers
 * the push token post, a cancelled sign-in or consent, and starting the sync only when a session
 * cookie exists.
 */
package com.welviro.escalas

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.webkit.CookieManager
import com.google.firebase.iid.FirebaseInstanceId
import com.welviro.escalas.APIs.VolleySingleton
import com.welviro.escalas.Database.Preferences.UserSingleton
import com.welviro.escalas.Manager.GoogleAccountManager
import com.welviro.escalas.Utils.Env
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SyncTest : AppFixture() {
    /**
     * JUnit makes a new instance per test, so each test gets its own file, and forgetHistory
     * deletes it.
     */
    private val history = File.createTempFile("fit-history", ".json")
    private val day = TimeUnit.DAYS.toMillis(1)

    @After
    fun forgetHistory() {
        System.clearProperty("fit.history")
        history.delete()
    }

    /**
     * An hour-long point starting daysAgo days before now; daysAgo 3 starts 259200000 ms back and
     * ends 3600000 ms after that.
     */
    private fun point(type: String, daysAgo: Int, values: String) =
        """{"type":"$type","start":${System.currentTimeMillis() - daysAgo * day},"end":${System.currentTimeMillis() - daysAgo * day + 3600000},"values":$values}"""

    /**
     * Writes the points as one JSON array and points fit.history at the file.
     */
    private fun record(vararg points: String) {
        history.writeText(points.joinToString(",", "[", "]"))
        System.setProperty("fit.history", history.path)
    }

    /**
     * Waits for the last POST to path and returns the objects in its body.
     */
    private fun entries(path: String) = JSONArray(request(path).body).let { array -> List(array.length()) { array.getJSONObject(it) } }

    @Test
    fun pushSubscribesToTheStudioAndPostsTheToken() {
        CookieManager.getInstance().setCookie(Env.ESCALA_WEB, "session=abc")
        val main = startMain()
        // A push message subscribes to the studio's topic, which FirebaseMessaging logs, and posts
        // the instance token as json with the session cookie.
        bridge(main).postMessage("""{"action":"push","json":{"studio":"estudio7"}}""")
        val post = request("/api/Notifications")
        assertEquals("session=abc", post.cookie)
        assertEquals(FirebaseInstanceId.getInstance().instanceId.result.token, JSONObject(post.body).getString("json"))
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").any { it.msg.endsWith(" estudio7") })
    }

    @Test
    fun fitSyncSignsInAsksPermissionThenPostsTheYearThenWhatIsNewOnceADay() {
        val steps = "com.google.step_count.delta"
        record(point(steps, 400, """{"steps":99}"""), point(steps, 40, """{"steps":1200}"""),
            point("com.google.heart_rate.summary", 10, """{"average":71.5,"max":120.0,"min":55.0}"""),
            point("com.google.activity.summary", 20, """{"activity":8,"duration":1800000,"num_segments":1}"""))
        var finished = 0
        // Counts the finished requests to the local server, so the test can wait below for at
        // least four before changing the history.
        VolleySingleton.getInstance().getRequestQueue(app).addRequestFinishedListener<Any> { if (it.url.startsWith(server.url())) finished++ }
        val main = startMain()
        bridge(main).postMessage("""{"action":"healthData","json":{"healthType":"full"}}""")

        val signIn = shadowOf(main).nextStartedActivityForResult
        assertEquals(GoogleAccountManager.RC_SIGN_IN, signIn.requestCode)
        // The sign-in screen's result names an account, which signs in and leads to the permission
        // screen.
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, Intent().putExtra("account", "ana@example.com"))
        val consent = await { shadowOf(main).nextStartedActivityForResult }
        assertEquals(GoogleAccountManager.GOOGLE_FIT_PERMISSIONS_REQUEST_CODE, consent.requestCode)
        // Granting the permissions starts the first sync.
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, null)

        val quantities = entries("/api/HKGFQuantitiesRetrospective")
        // The 400-day-old point falls outside the first sync, so only the 1200 steps are sent.
        assertEquals(listOf(1200.0), quantities.filter { it.getString("type") == steps }.map { it.getDouble("quantity") })
        // A heart-rate summary gives one entry per field, with the field name as its unit.
        assertEquals(listOf("average", "max", "min"), quantities.filter { it.getString("type") == "com.google.heart_rate.summary" }.map { it.getString("unit") }.sorted())
        val activity = entries("/api/GFActivitiesRetrospective").single()
        assertEquals(8, activity.getInt("type"))
        // The activity's 1800000 ms is posted as 1800 seconds.
        assertEquals(1800, activity.getLong("duration"))
        await { (finished >= 4).takeIf { it } }

        // New history: the 40-day-old point again and 300 steps from three days ago.
        record(point(steps, 40, """{"steps":1200}"""), point(steps, 3, """{"steps":300}"""))
        server.requests.clear()
        UserSingleton.getInstance(main).setIsAuth(false)
        // Within a day of the last sync, this message syncs nothing, so isAuth stays false.
        bridge(main).postMessage("""{"action":"healthData","json":{"healthType":"full"}}""")
        assertFalse("a sync asks for the last date, which sets isAuth", UserSingleton.getInstance(main).isAuth)

        // Moving last_gfit_call back a day lets the next message sync.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putLong("last_gfit_call", System.currentTimeMillis() - day).commit()
        bridge(main).postMessage("""{"action":"healthData","json":{"healthType":"full"}}""")
        // Of the two points only the three-day-old 300 steps are posted, to HKGFQuantities, and
        // the Retrospective endpoints get nothing.
        assertEquals(listOf(300.0), entries("/api/HKGFQuantities").map { it.getDouble("quantity") })
        assertNull(server.requests.find { it.path.endsWith("Retrospective") })
    }

    @Test
    fun aCancelledSignInOrConsentSyncsNothingAndAsksNoMore() {
        // A saved health type plus a session cookie makes the app start sign-in at launch.
        UserSingleton.getInstance(app).healthType = "activities"
        CookieManager.getInstance().setCookie(Env.ESCALA_WEB, "session=abc")
        val main = startMain()
        // Cancelling sign-in starts no further screen and leaves isAuth false.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(main).nextStartedActivityForResult)
        assertFalse(UserSingleton.getInstance(main).isAuth)

        bridge(main).postMessage("""{"action":"healthData","json":{"healthType":"activities"}}""")
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("account", "ana@example.com"))
        // Here sign-in succeeds but the permission screen is cancelled, with the same outcome.
        shadowOf(main).receiveResult(await { shadowOf(main).nextStartedActivityForResult }.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(main).nextStartedActivityForResult)
        assertFalse(UserSingleton.getInstance(main).isAuth)
    }

    @Test
    fun syncStartsWithTheAppOnlyWithASessionCookie() {
        UserSingleton.getInstance(app).healthType = "diabetes"
        // Without a session cookie, a saved health type starts no sign-in at launch; with the
        // cookie, it does.
        assertNull(shadowOf(startMain()).nextStartedActivityForResult)
        CookieManager.getInstance().setCookie(Env.ESCALA_WEB, "session=abc")
        assertEquals(GoogleAccountManager.RC_SIGN_IN, shadowOf(startMain()).nextStartedActivityForResult.requestCode)
    }
}
