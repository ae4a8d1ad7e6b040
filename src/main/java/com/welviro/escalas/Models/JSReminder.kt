package com.welviro.escalas.Models

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.welviro.escalas.AlarmBroadcastReceiver

/**
 * A visit reminder: the notification's title and when it is due, in epoch milliseconds.
 */
class JSReminder(val title: String?, val date: Long) {

    fun schedule(context: Context, index: Int, alarmManager: AlarmManager) {
        val intent = alarmIntent(context).putExtra("title", title)
        val pendingIntent = PendingIntent.getBroadcast(context, index, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        alarmManager.set(AlarmManager.RTC_WAKEUP, date, pendingIntent)
    }

    companion object {
        private fun alarmIntent(context: Context) = Intent(context, AlarmBroadcastReceiver::class.java)

        /**
         * Cancels the alarms scheduled with the indexes 0 until count.
         */
        fun cancelAll(context: Context, count: Int, alarmManager: AlarmManager) {
            for (index in 0 until count) {
                alarmManager.cancel(PendingIntent.getBroadcast(context, index, alarmIntent(context), 0))
            }
        }
    }
}
