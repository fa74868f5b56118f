/*
 * Plays the device's default ringtone while the service runs and stops it when the service is
 * destroyed. Each start command stops the Ringtone it holds, then fetches and plays a fresh one. With
 * no playable default ringtone the fetch gives null, and the service runs silent.
 */
package com.privaza.axionic

import android.app.Service
import android.content.Intent
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.IBinder

class RingtoneService : Service() {

    private var ringtone: Ringtone? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        ringtone?.stop()
        ringtone = RingtoneManager.getRingtone(
            this,
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        )

        ringtone?.play()

        // START_NOT_STICKY tells the system not to recreate the service after killing it, so
        // ringing does not resume on its own.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        ringtone?.stop()
    }
}
