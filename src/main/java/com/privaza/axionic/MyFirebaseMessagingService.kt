/*
 * Receives push messages, routes each one by its "NotificationType" data field, and turns it into
 * a system notification, a call-handling step, or both. onMessageReceived is the only entry point:
 * meeting types post a generic notification through showNotification and/or pass the message to
 * CallHandler, and chat messages go to showChatNotification, which posts one entry per message
 * plus a summary for each room. Both notification paths create their channel before posting. Their
 * tap intents reopen MainActivity with extras that name the target screen. A refreshed token is
 * rebroadcast under a fixed action string so another component can receive it.
 */
package com.privaza.axionic

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * These handlers are lazy, so each is built on first use rather than at construction, after
     * the framework has attached the service's context.
     */
    private val notificationHandler by lazy { NotificationHandler(this) }
    private val callHandler by lazy { CallHandler(this) }
    private val appStateHandler by lazy { AppStateHandler(this) }


    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.e("TAG", "onMessageReceived: ${remoteMessage.data}")

        // A missing or unknown type matches no branch, so the message is dropped after the log
        // line. Created, updated, started and cancelled meetings both notify and reach
        // CallHandler. Participant-added and join-recall take only the invite path. Accept or
        // reject on another device only cancels the pending invitation.
        when (remoteMessage.data["NotificationType"]) {
            "upcoming-meeting" -> {
                showNotification(remoteMessage)
            }

            "participant-added" -> {
                callHandler.handleMeetingInvite(remoteMessage)
            }
            "meeting-created" -> {
                showNotification(remoteMessage)
                callHandler.handleMeetingNotification(remoteMessage)
            }
            "meeting-updated" -> {
                showNotification(remoteMessage)
                callHandler.handleMeetingNotification(remoteMessage)
            }
            "meeting-started" -> {
                showNotification(remoteMessage)
                callHandler.handleMeetingNotification(remoteMessage)
            }

            "meeting-join-recall" -> {
                callHandler.handleMeetingInvite(remoteMessage)
            }

            "meeting-cancelled" -> {
                showNotification(remoteMessage)
                callHandler.handleMeetingNotification(remoteMessage)
            }
            "meeting-accepted-by-other-device" -> {
                callHandler.cancelMeetingInvitation()
            }
            "meeting-rejected-by-other-device" -> {
                callHandler.cancelMeetingInvitation()
            }
            "chat-message" -> {
                showChatNotification(remoteMessage)
            }

            "SIP", "CALL" -> {
                callHandler.handleCallNotification(remoteMessage)
            }
        }


    }

    /**
     * Posts the meeting notification. The title falls back to "Axionic" and the body to an empty
     * string. The fixed ID 1001 means a new meeting message replaces the previous one instead of
     * stacking.
     */
    private fun showNotification(
        remoteMessage: RemoteMessage
    ) {

        val title = remoteMessage.data["title"] ?: "Axionic"
        val body = remoteMessage.data["description"] ?: ""

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        val channelId = "axionic"

        // Re-creating a channel with an existing ID leaves its importance unchanged. Calling this
        // on every message is therefore harmless, and it ensures the channel exists before notify
        // on Android 8+.
        notificationManager.createNotificationChannel(
            NotificationChannel(
                channelId,
                "Axionic",
                NotificationManager.IMPORTANCE_DEFAULT
            )
        )

        // ---------- Open App Intent ----------

        val openAppIntent = Intent(this, MainActivity::class.java).apply {

            action = Intent.ACTION_RUN
            addCategory(Intent.CATEGORY_LAUNCHER)

            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP

            putExtra("target_screen", "meeting")
            // If "meeting_id" is absent, the extra is stored as null.
            putExtra("meeting_id", remoteMessage.data["meeting_id"])
            putExtra("notification_type", remoteMessage.data["NotificationType"])
            putExtra("from_notification", true)
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every meeting
        // notification. The latest message's extras overwrite the earlier ones.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            openAppIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .build()

        notificationManager.notify(1001, notification)
    }
    private fun showChatNotification(remoteMessage: RemoteMessage) {

        // Kotlin's toString on a null value yields the text "null", so a missing "send_user_name"
        // becomes that string, not null.
        val senderName = remoteMessage.data["send_user_name"].toString()

        val senderTitle = remoteMessage.data["title"] ?: "New message"
        val messageBody = remoteMessage.data["description"]

        val chatRoomId = remoteMessage.data["chat_room_id"]

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        val channelId = "axionic-chat"

        notificationManager.createNotificationChannel(
            NotificationChannel(
                channelId,
                "Axionic",
                NotificationManager.IMPORTANCE_DEFAULT
            )
        )

        // Notifications are grouped per room. A missing room ID gives "chat_null", so all
        // room-less messages share one group.
        val groupKey = "chat_$chatRoomId"

        // -----------------------------
        // Open App Intent
        // -----------------------------

        val intent = Intent(this, MainActivity::class.java).apply {

            action = Intent.ACTION_RUN
            addCategory(Intent.CATEGORY_LAUNCHER)

            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP

            putExtra("target_screen", "chat")
            putExtra("chatRoomId", chatRoomId)
            putExtra("title",senderTitle)
            putExtra("notification_type", remoteMessage.data["NotificationType"])
            putExtra("senderName", senderName)
            putExtra("senderId", remoteMessage.data["send_user_id"])
            putExtra("message", remoteMessage.data["message_content"])
            putExtra("files", remoteMessage.data["message_files"])
            putExtra("from_notification", true)
        }

        // The request code is the room's hash, and a null room gives 0. Messages in the same room
        // therefore share one PendingIntent, and each new message overwrites its extras.
        val pendingIntent = PendingIntent.getActivity(
            this,
            chatRoomId.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or
                    PendingIntent.FLAG_IMMUTABLE
        )

        // -----------------------------
        // Chat Notification
        // -----------------------------

        val chatNotification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_stat_notify)
            .setContentTitle(senderTitle)
            .setContentText(messageBody)
            .setGroup(groupKey)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        // The ID is the current time in milliseconds cut to the low 32 bits, which can be
        // negative. It gives each message its own entry instead of replacing the last one.
        notificationManager.notify(
            System.currentTimeMillis().toInt(),
            chatNotification
        )

        // -----------------------------
        // Group Summary
        // -----------------------------

        val summaryNotification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_stat_notify)
            .setContentTitle("Axionic")
            .setContentText("You have new messages")
            .setStyle(
                NotificationCompat.InboxStyle()
                    .addLine(messageBody.toString())
                    .setSummaryText("Axionic")
            )
            .setGroup(groupKey)
            .setGroupSummary(true)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()

        // The summary uses a stable ID per room, so each message replaces the previous summary.
        // Because a fresh InboxStyle is built every time, it shows only the newest body, or "null"
        // if "description" was missing.
        notificationManager.notify(
            groupKey.hashCode(),
            summaryNotification
        )
    }

    /**
     * Removes a leading sender name, ignoring case, together with surrounding whitespace and one
     * optional colon, then trims. Regex.escape makes special characters in the name match
     * literally. For example, text " team: hi" with sender "Team" gives "hi". A name that appears
     * later in the text is left alone.
     */
    fun stripSender(text: String, sender: String): String {
        return text.replace(
            Regex("^\\s*${Regex.escape(sender)}\\s*:?", RegexOption.IGNORE_CASE),
            ""
        ).trim()
    }

    /**
     * Returns true only when a running process whose name equals the package name has
     * IMPORTANCE_FOREGROUND. A null process list returns false, and processes with a different
     * name, such as a suffixed one, do not count.
     */
    fun isAppInForeground(context: Context): Boolean {

        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        val processes = activityManager.runningAppProcesses ?: return false

        val packageName = context.packageName

        for (process in processes) {

            if (process.importance ==
                ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                process.processName == packageName
            ) {
                return true
            }
        }

        return false
    }

    override fun onNewToken(token: String) {
        Log.v("FirebaseNotif", "onNewToken FirebaseToken received")
        // The intent names no component or package, so only receivers registered for this action
        // string get the token.
        val intent = Intent("FCMOnTokenReceive")
        intent.putExtra("FCMToken", token)
        sendBroadcast(intent)
    }

}
