/*
 * Keeps screen sharing alive as a foreground service of media-projection type. It posts an ongoing
 * notification on a low-importance channel, which it creates first, because posting to a missing
 * channel fails on Android 8+.
 */
package com.privaza.axionic

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationCompat

class ScreenShareService : Service() {

    override fun onCreate() {
        super.onCreate()

        createNotificationChannel()

        val notification =
            NotificationCompat.Builder(this, "screenshare")
                .setContentTitle("Screen Sharing")
                .setContentText("Your screen is being shared")
                .setSmallIcon(R.mipmap.launcher_icon)
                .setOngoing(true)
                .build()

        // ID 2001 identifies the foreground notification. The media-projection type must be
        // declared for this service in the manifest, or startForeground throws.
        startForeground(
            2001,
            notification,
            ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION
        )
    }

    private fun createNotificationChannel() {

        val channel =
            NotificationChannel(
                "screenshare",
                "Screen Sharing",
                NotificationManager.IMPORTANCE_LOW
            )

        // IMPORTANCE_LOW shows the notification without sound, so it appears silently.
        channel.description = "Screen sharing service"

        val manager = getSystemService(NotificationManager::class.java)

        manager.createNotificationChannel(channel)
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
