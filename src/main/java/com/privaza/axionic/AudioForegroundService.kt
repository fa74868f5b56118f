/*
 * Keeps the app in the foreground with an ongoing notification while the microphone is in use
 * during a call. onCreate registers the channel, onStartCommand posts the notification and
 * promotes the service, and onDestroy removes the notification.
 */
package com.privaza.axionic

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat

class AudioForegroundService : Service() {

    companion object {
        const val CHANNEL_ID = "call_channel"

        /**
         * Can be called repeatedly, because creating a channel with an existing ID updates that
         * channel instead of adding another.
         */
        fun createNotificationChannel(context: android.content.Context) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Call Notifications",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.description = "Used to keep mic active during a call"
            val notificationManager =
                context.getSystemService(android.content.Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Axionic call in progress")
            .setContentText("Your microphone is active")
            .setSmallIcon(R.drawable.ic_call)
            .setOngoing(true)
            .build()

        // Uses the same notification ID and channel as CallService.
        startForeground(5005, notification)
        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        stopForeground(true)
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
