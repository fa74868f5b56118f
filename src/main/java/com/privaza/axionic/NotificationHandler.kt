/*
 * Builds the parts of an incoming-call notification. These are a high-importance vibrating
 * channel, three PendingIntents, action buttons, an ongoing notification builder, and a start of
 * RingtoneService to ring. The three intents reopen MainActivity with the same extras and differ
 * only in their action string and "mode" extra (view, accept, decline), so the activity can tell
 * them apart. The caller supplies each request code. The builder is returned unbuilt, so the
 * caller still posts it and can adjust it first.
 */
package com.privaza.axionic

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.provider.Settings
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.graphics.drawable.IconCompat

class NotificationHandler(private val context: Context) {

    /**
     * Joins the parts below in order: channel, the three intents, the Accept and Decline actions,
     * the ongoing builder and the ringing. The builder is returned for the caller to post.
     */
    fun createIncomingCallNotification(
        callChannelId: String,
        callId: String?,
        callerName: String?,
        fcmToken: String?,
        contentRequestCode: Int,
        acceptRequestCode: Int,
        declineRequestCode: Int
    ): NotificationCompat.Builder {
        createNotificationChannel(NotificationManagerCompat.from(context), callChannelId)
        val contentIntent = createContentIntent(callId, callerName, fcmToken, contentRequestCode)
        val acceptIntent = createAcceptIntent(callId, callerName, fcmToken, acceptRequestCode)
        val declineIntent = createDeclineIntent(callId, callerName, fcmToken, declineRequestCode)
        val builder = buildNotification(
            callChannelId,
            callerName,
            contentIntent,
            createAction(context.getString(R.string.call_accept), acceptIntent),
            createAction(context.getString(R.string.call_decline), declineIntent)
        )
        startRingtoneService()
        return builder
    }

    private fun createNotificationChannel(
        manager: NotificationManagerCompat,
        callChannelId: String
    ) {

        val audioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_ALARM)
            .build()

        // Once a channel exists, its importance and vibration pattern are fixed, so changes here
        // reach only fresh installs. The pattern alternates wait and vibrate times in
        // milliseconds, starting with a 100 ms wait, and its nine steps total 2800 ms.
        val channel =
            NotificationChannelCompat.Builder(callChannelId, NotificationManagerCompat.IMPORTANCE_HIGH)

                .setName("Incoming calls")

                .setDescription("Incoming audio call alerts")

                // The channel's default sound, played with the alarm attributes above
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes)

                // Vibration
                .setVibrationEnabled(true)

                // Custom vibration pattern
                .setVibrationPattern(
                    longArrayOf(
                        100, 200, 300, 400, 500,
                        400, 300, 200, 400
                    )
                )
                .build()

        manager.createNotificationChannel(channel)
    }

    /**
     * This is the intent for tapping the notification body; it opens the meeting in "view" mode.
     */
    private fun createContentIntent(
        callId: String?,
        callerName: String?,
        fcmToken: String?,
        requestCode: Int
    ): PendingIntent {

        val intent =
            Intent(
                context,
                MainActivity::class.java
            )
                .apply {

                    addCategory(Intent.CATEGORY_LAUNCHER)

                    // PendingIntent matching ignores extras, so the distinct action strings keep
                    // the view, accept and decline intents separate even when they share a request
                    // code.
                    action = "ACTION_MEETING_VIEW"

                    putExtra("meeting", true)

                    putExtra("meetingId", callId)

                    putExtra("meetingName", callerName)

                    putExtra("fcmToken", fcmToken)

                    putExtra("mode", "view")

                    // With SINGLE_TOP and CLEAR_TOP, an existing MainActivity has the activities
                    // above it cleared. That instance then receives the intent through onNewIntent
                    // instead of being recreated.
                    flags =
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                }

        return PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_IMMUTABLE or
                    PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * This is the target of the accept button; "mode" is "accept".
     */
    private fun createAcceptIntent(
        callId: String?,
        callerName: String?,
        fcmToken: String?,
        requestCode: Int
    ): PendingIntent {

        val intent =
            Intent(
                context,
                MainActivity::class.java
            )
                .apply {

                    addCategory(Intent.CATEGORY_LAUNCHER)

                    action = "ACTION_ACCEPT_CALL"

                    putExtra("meeting", true)

                    putExtra("meetingId", callId)

                    putExtra("meetingName", callerName)

                    putExtra("mode", "accept")
                    putExtra("fcmToken", fcmToken)

                    flags =
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                }

        return PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_IMMUTABLE or
                    PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * This is the target of the decline button; "mode" is "decline".
     */
    private fun createDeclineIntent(
        callId: String?,
        callerName: String?,
        fcmToken: String?,
        requestCode: Int
    ): PendingIntent {

        val intent =
            Intent(
                context,
                MainActivity::class.java
            )
                .apply {

                    addCategory(Intent.CATEGORY_LAUNCHER)

                    action = "ACTION_DECLINE_CALL"

                    putExtra("meeting", true)

                    putExtra("meetingId", callId)

                    putExtra("meetingName", callerName)

                    putExtra("fcmToken", fcmToken)

                    putExtra("mode", "decline")

                    flags =
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                }

        return PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_IMMUTABLE or
                    PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Every button uses the same icon, so only the title and the PendingIntent tell them apart.
     */
    private fun createAction(
        title: String,
        intent: PendingIntent
    ): NotificationCompat.Action {

        return NotificationCompat.Action.Builder(
            IconCompat.createWithResource(context, R.drawable.ic_notification),
            title,
            intent
        ).build()
    }

    /**
     * The notification is ongoing, so the user cannot swipe it away, and it stays until code
     * cancels it. A null callerName leaves no content text. Buttons appear in the order the
     * actions are passed.
     */
    private fun buildNotification(
        channelId: String,
        callerName: String?,
        contentIntent: PendingIntent,
        vararg actions: NotificationCompat.Action
    ): NotificationCompat.Builder {

        val builder =
            NotificationCompat.Builder(
                context,
                channelId
            )

                .setSmallIcon(R.drawable.ic_notification)

                .setContentTitle("Incoming call")

                .setContentText(callerName)
                .setContentIntent(contentIntent)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        context.resources,
                        R.drawable.ic_notification
                    )
                )

                .setOngoing(true)

        actions.forEach {
            builder.addAction(it)
        }


        return builder
    }

    /**
     * Each call sends another start command to RingtoneService, which stops the ringtone it is
     * playing and begins a new one.
     */
    private fun startRingtoneService() {

        val intent =
            Intent(context, RingtoneService::class.java)

        context.startService(intent)
    }

}
