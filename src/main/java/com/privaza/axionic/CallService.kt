/*
 * Shows an ongoing call notification that is rebuilt every second while the service runs.
 * onStartCommand reads the caller name and call ID from the intent and fixes the call start time
 * on the first start only. It then promotes the service and starts a main-looper loop guarded by
 * isRunning. onDestroy clears that flag, so the loop ends at its next tick. Each rebuild creates a
 * hangup broadcast to NotificationCallAction carrying the current call ID and name, plus a tap
 * intent that returns to MainActivity.
 */
package com.privaza.axionic

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.content.ContextCompat

class CallService : Service() {
    /**
     * Same ID and channel as AudioForegroundService. This class does not create the channel
     * itself.
     */
    private val NOTIF_ID = 5005
    private val CHANNEL_ID = "call_channel"

    /**
     * Reset on every start command, so elapsed time restarts at zero. callStartTime keeps the
     * first start and drives the chronometer.
     */
    private var startTimeMillis: Long = 0L
    private val handler = Handler(Looper.getMainLooper())
    private var callStartTime: Long = 0L
    private var callerName: String = "Unknown"
    private var callId: String = ""
    private var isRunning = false

    override fun onCreate() {
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        Log.e("TAG", "onStartCommand: " + intent?.getStringExtra("CALL_NAME"))
        // A missing extra gives "Axionic User" and an empty one gives "Axionic Call".
        callerName = intent?.getStringExtra("CALL_NAME") ?: "Axionic User"
        if (callerName == ""){
            callerName = "Axionic Call"
        }

        callId = intent?.getStringExtra("CALL_ID") ?: ""

        // Set once per service instance, so repeated start commands keep the original chronometer
        // base.
        if (callStartTime == 0L) callStartTime = System.currentTimeMillis()

        // initial build (timer starts at 00:00)
        startTimeMillis = System.currentTimeMillis()
        val notif = buildNotification(0L)
        startForeground(NOTIF_ID, notif)

        // The flag keeps repeated start commands from posting a second update loop.
        if (!isRunning) {
            isRunning = true
            handler.post(updateRunnable)
        }

        return START_STICKY
    }

    private val updateRunnable = object : Runnable {
        override fun run() {
            // Stops rescheduling once onDestroy clears the flag.
            if (!isRunning) return
            updateNotificationWithElapsed()
            handler.postDelayed(this, 1000L)
        }
    }

    private fun updateNotificationWithElapsed() {
        try {
            val notif = buildNotification(System.currentTimeMillis() - startTimeMillis)
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.notify(NOTIF_ID, notif)
        } catch (e: Exception) {
            System.out.print(e)
        }
    }

    /**
     * For example, 3725000 ms is 3725 s, giving h=1, m=2, s=5 and "01:02:05". 65000 ms gives
     * "01:05" with no hours field.
     */
    private fun formatElapsed(ms: Long): String {
        val secs = ms / 1000
        val h = secs / 3600
        val m = (secs % 3600) / 60
        val s = secs % 60
        return if (h > 0) String.format("%02d:%02d:%02d", h, m, s) else String.format("%02d:%02d", m, s)
    }

    private fun buildNotification(elapsedMs: Long): Notification {
        val person = Person.Builder().setName(callerName).build()

        // actions
        val muteIntent = Intent(this, NotificationCallAction::class.java).apply {
            action = "ACTION_MUTE"
        }
        val mutePending = PendingIntent.getBroadcast(
            this, 0, muteIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )



        val hangupIntent = Intent(this, NotificationCallAction::class.java).apply {
            action = "ACTION_HANGUP"
            putExtra("CALL_ID", callId)
            putExtra("CALLER_NAME", callerName)

        }
        // Request codes 0, 1 and 2 keep the three PendingIntents distinct. FLAG_UPDATE_CURRENT
        // replaces the hangup extras with the current call ID and name on every rebuild.
        val hangupPending = PendingIntent.getBroadcast(
            this, 1, hangupIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // open app intent
        val openIntent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        val openPending = PendingIntent.getActivity(
            this, 2, openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val elapsedText = if (elapsedMs > 0L) formatElapsed(elapsedMs) else null

        // A case-insensitive match on the caller name selects the meeting wording.
        val subtitle = if (callerName.equals("Meeting", true)) {
            "Tap to return to the meeting"
        } else {
            "Tap to return to the call"
        }

        // setWhen(callStartTime) with setUsesChronometer lets the system draw a running timer from
        // the first start. setOnlyAlertOnce keeps the one-second updates silent.
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_notify)
            .setLargeIcon(BitmapFactory.decodeResource(applicationContext.resources, R.drawable.ic_logo))
            .setColor(ContextCompat.getColor(applicationContext, R.color.colorPrimaryLight))
            .setWhen(callStartTime)
            .setUsesChronometer(true)
            .setShowWhen(true)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(openPending)

        if (Build.VERSION.SDK_INT >= 31) {
            // Use CallStyle on Android 12+
            builder.setContentTitle(callerName)
            // CallStyle takes the person and hangup intent and supplies its own hang-up button.
            // Older builds add a plain action instead.
            builder.setStyle(NotificationCompat.CallStyle.forOngoingCall(person, hangupPending))
            // keep secondary texts as content text and subtext
            builder.setContentText(subtitle)
            builder.setSubText(subtitle)
        } else {
            // older devices: plain content text with a hangup action
            builder.setContentTitle(callerName)
            builder.setContentText(subtitle)

            builder.addAction(R.drawable.ic_phone_call, "Hangup", hangupPending)
        }

        return builder.build()
    }


    override fun onDestroy() {
        // Cleared first, so an update already posted to the handler returns without reposting the
        // notification.
        isRunning = false

        try {
            stopForeground(true)
            stopSelf()
            isRunning = false
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder {
        TODO("Not yet implemented")
    }
}
