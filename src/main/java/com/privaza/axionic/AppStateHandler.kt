package com.privaza.axionic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PowerManager

/**
 * Brings an incoming call to the user when the push arrives outside an activity: it tells whether
 * the app is in the foreground, wakes the screen and starts MainActivity with the call's extras.
 */
class AppStateHandler(private val context: Context) {

    fun isForeground(): Boolean {
        return MyFirebaseMessagingService().isAppInForeground(context)
    }

    /**
     * The wake lock turns the screen on and is released on its own after 30 s, the time an invite
     * stays valid.
     */
    fun wakeApp() {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        @Suppress("DEPRECATION")
        powerManager.newWakeLock(
            PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
            "AppStateHandler:wakeApp"
        ).acquire(30000)
    }

    fun startMainActivity(extras: Bundle) {
        Intent(context, MainActivity::class.java).apply {
            // Required when starting an activity from a non-activity context.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtras(extras)
            context.startActivity(this)
        }
    }
}
