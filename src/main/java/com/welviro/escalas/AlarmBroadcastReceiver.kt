/*
 * Posts a reminder notification whenever an alarm broadcast arrives, titled from the intent's
 * "title" extra; tapping it opens MainActivity. On Android O and later it first registers the
 * "visit_alarms" channel that the builder targets, because notifications there need a channel to
 * be shown.
 */
package com.welviro.escalas

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat

class AlarmBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

        val intentOpenApp = Intent(context, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(context, 0, intentOpenApp, 0)

        // If the extras bundle or the "title" key is missing, the default Spanish title is used.
        var title = intent!!.extras?.getString("title") ?: "Tiene una visita"

        val builder = NotificationCompat.Builder(context!!, "visit_alarms")
            .setSmallIcon(R.drawable.notification_icon)
            .setContentTitle(title)
            .setContentText("Recuerde que hoy tiene programada una visita")
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The current time in seconds serves as a unique notification id
        val seconds = System.currentTimeMillis() / 1000

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val name = "Alarmas de recordatorio para las visitas"

            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel("visit_alarms", name, importance)

            notificationManager.createNotificationChannel(channel)
            builder.setChannelId("visit_alarms")
        }

        // The Long seconds value is narrowed to Int, keeping its low 32 bits, because notify takes
        // an Int id.
        notificationManager.notify(seconds.toInt(), builder.build())
    }
}
