/*
 * Posts JSON messages to the page's Android interface, CallbackHandlerJs.postMessage, and checks
 * their effects. Health data is stored in USER_PREFS and starts sign-in. Reminders become alarms
 * that replace the last set, and firing one notifies. Messages that should change nothing are
 * checked too, as is UserSingleton keeping its settings across close.
 */
package com.welviro.escalas

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import com.welviro.escalas.Database.Preferences.UserSingleton
import com.welviro.escalas.Manager.GoogleAccountManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BridgeTest : AppFixture() {

    /**
     * Fails unless exactly one notification was posted.
     */
    private fun notification() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()

    @Test
    fun healthDataIsStoredAndStartsTheSyncUnlessNone() {
        val main = startMain()
        bridge(main).postMessage("""{"action":"healthData","json":{"healthType":"full"}}""")
        assertEquals("full", app.getSharedPreferences("USER_PREFS", 0).getString("user_fit_type", null))
        // Any health type but none starts Google sign-in for a result.
        assertEquals(GoogleAccountManager.RC_SIGN_IN, shadowOf(main).nextStartedActivityForResult.requestCode)

        bridge(main).postMessage("""{"action":"healthData","json":{"healthType":"none"}}""")
        assertEquals("none", app.getSharedPreferences("USER_PREFS", 0).getString("user_fit_type", null))
        // none is stored as well but starts no sign-in.
        assertNull(shadowOf(main).nextStartedActivityForResult)
    }

    @Test
    fun remindersReplaceTheAlarmsSetLastTime() {
        val main = startMain()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val now = System.currentTimeMillis()
        // Two reminders give two alarms at their dates, and their count, 2, is kept under Last
        // alarm id.
        bridge(main).postMessage("""{"action":"reminders","json":[{"title":"Visita A","date":${now + 60000}},{"title":"Visita B","date":${now + 120000}}]}""")
        assertEquals(listOf(now + 60000, now + 120000), alarms.scheduledAlarms.map { it.triggerAtTime }.sorted())
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(main).getInt("Last alarm id", 0))

        bridge(main).postMessage("""{"action":"reminders","json":[{"title":"Visita C","date":${now + 180000}}]}""")
        // The next message leaves only its own alarm, so the earlier ones at indexes 0 and 1 are
        // cancelled, and the count drops to 1.
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertEquals(now + 180000, alarm.triggerAtTime)
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt("Last alarm id", 0))

        // Firing the alarm's PendingIntent runs the receiver, which notifies with the reminder's
        // title.
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Visita C", shadowOf(notification()).contentTitle)
    }

    @Test
    fun alarmWithoutTitleNotifiesTheDefaultAndOpensMain() {
        // A broadcast without a title extra falls back to the default title.
        app.sendBroadcast(Intent(app, AlarmBroadcastReceiver::class.java))
        shadowOf(Looper.getMainLooper()).idle()
        val notification = notification()
        assertEquals("Tiene una visita", shadowOf(notification).contentTitle)
        // Alarms notify on the visit_alarms channel, and tapping one opens MainActivity.
        assertEquals("visit_alarms", notification.channelId)
        assertEquals(R.drawable.notification_icon, notification.smallIcon.resId)
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component?.className)
    }

    @Test
    fun otherActionsAndAnEmptyStudioDoNothing() {
        val main = startMain()
        // weather, an unknown action and a push with an empty studio must subscribe to no topic,
        // start no sign-in and leave the health type at none.
        bridge(main).postMessage("""{"action":"weather","json":{"city":"Madrid"}}""")
        bridge(main).postMessage("""{"action":"unknown","json":{"healthType":"full"}}""")
        bridge(main).postMessage("""{"action":"push","json":{"studio":""}}""")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").isEmpty())
        assertNull(shadowOf(main).nextStartedActivityForResult)
        assertEquals("none", UserSingleton.getInstance(main).healthType)
    }

    @Test
    fun userSettingsAreKeptInUserPrefs() {
        val user = UserSingleton.getInstance(app)
        // A new user has health type none and no session.
        assertEquals("none", user.healthType)
        assertFalse(user.isAuth)
        user.healthType = "diabetes"
        user.weatherType = "daily"
        user.setIsAuth(true)
        // After close, getInstance must give back what was written, read from USER_PREFS under
        // keys such as user_weather_type.
        UserSingleton.close()
        val again = UserSingleton.getInstance(app)
        assertEquals("diabetes", again.healthType)
        assertEquals("daily", again.weatherType)
        assertTrue(again.isAuth)
        assertEquals("daily", app.getSharedPreferences("USER_PREFS", 0).getString("user_weather_type", null))
    }
}
