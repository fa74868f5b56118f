/*
 * Routes Firebase data messages for calls, meetings and chats. Call notifications are dispatched
 * on NotificationSubType. Cancel-like subtypes broadcast a CANCELLED status. Incoming invites must
 * pass a replay check, keyed by call_id in the "call_invites" preferences, and a 30-second
 * freshness check before any UI starts. Which screen a launch opens depends on the "inCall" flag
 * in the "call" preferences and on the app's foreground state. Meeting and chat payloads are
 * forwarded to Flutter on the main thread, and only while the cached engine exists.
 */
package com.privaza.axionic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.firebase.messaging.RemoteMessage
import io.flutter.embedding.engine.FlutterEngineCache
import java.time.Duration
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

class CallHandler(private val context: Context) {
    private val appStateHandler by lazy { AppStateHandler(context) }
    private val sharedPreferences by lazy { context.getSharedPreferences("call", Context.MODE_PRIVATE) }
    /**
     * Requires exactly six fractional-second digits. A created_at with fewer digits makes
     * parseInviteTime throw, and handleIncomingCall catches and logs that.
     */
    private val CALL_DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS")


    fun handleCallNotification(remoteMessage: RemoteMessage) {
        // Matching is case-sensitive, so "REJECTED" cancels while "rejected" does nothing.
        // Unlisted subtypes and a missing key also fall through and do nothing.
        when (remoteMessage.data["NotificationSubType"]) {
            "rejectedbyotherdevices", "REJECTED", "cancelled", "acceptedbyotherdevice", "acceptebyotherdevice" -> {
                sendCallStatusBroadcast("CANCELLED")
            }
            "incoming" -> {
                handleIncomingCall(remoteMessage)
            }

            "rejected" -> {
                return
            }
        }
    }

    fun cancelMeetingInvitation() {
        sendCallStatusBroadcast("CANCELLED")
    }

    fun handleMeetingNotification(remoteMessage: RemoteMessage) {
        // The engine is only checked for presence. The call itself goes through the application's
        // mainChannel, and the message is dropped when no engine is cached.
        val cachedEngine = FlutterEngineCache.getInstance().get("axionic-engine")
        val meetingId = remoteMessage.data["meeting_id"]
        val meetingDescription = remoteMessage.data["description"]
        val notificationType = remoteMessage.data["NotificationType"]

        val meetingData = mutableMapOf<String, Any?>("meetingId" to meetingId,
            "meetingDescription" to meetingDescription,
            "notificationType" to notificationType)

        if (cachedEngine != null) {
            // MethodChannel calls must be made on the platform main thread, so the invocation is
            // posted to the main looper.
            Handler(Looper.getMainLooper()).post {
                MyApplication.app?.mainChannel?.invokeMethod("handleMeetingAction", meetingData)
            }
        }
    }
    private fun handleIncomingCall(remoteMessage: RemoteMessage) {
        try {
            // A missing call_id or created_at drops the invite without logging.
            val callId = remoteMessage.data["call_id"] ?: return
            val createdAt = remoteMessage.data["created_at"] ?: return

            val inviteTime = parseInviteTime(createdAt)
            // Returns 0 for a call never seen, so the first invite with a post-epoch time passes
            // the next check.
            val lastInviteTime = getLastInviteTime(callId)

            // Ignore invites that are not newer than the last one seen for this call
            if (inviteTime <= lastInviteTime) {
                // Equal times also count as replays, so a duplicate delivery of the same invite
                // stops here.
                Log.d("TAG", "Old invite replayed, ignoring")
                return
            }

            // Invites older than 30s are reported as missed
            if (!isRecentCall(remoteMessage.data["created_at"])) {
                // The invite time is not saved on this path, so another delivery of the same stale
                // invite passes the replay check and is reported missed again.
                sendMissedCallBroadcast(callId)
                return
            }

            // Accept new invite
            saveInviteTime(callId, inviteTime)
            // The time is saved before launching, so a duplicate arriving during the launch is
            // treated as a replay.
            processIncomingCall(remoteMessage)

        } catch (ex: Exception) {
            Log.e("TAG", "Error handling incoming call", ex)
        }
    }

    private fun parseInviteTime(createdAt: String): Long {
        // Reads the zone-less timestamp as UTC to get epoch milliseconds that can be compared
        // across invites for the same call.
        return LocalDateTime
            .parse(createdAt, CALL_DATE_FORMAT)
            .toInstant(ZoneOffset.UTC)
            .toEpochMilli()
    }

    private fun getLastInviteTime(callId: String): Long {
        // Uses a preferences file separate from "call". The key is invite_ plus the call ID, so
        // each call keeps a single last-seen time.
        return context
            .getSharedPreferences("call_invites", Context.MODE_PRIVATE)
            .getLong("invite_$callId", 0L)
    }

    private fun saveInviteTime(callId: String, inviteAt: Long) {
        // apply() writes to disk asynchronously, but the in-memory value updates at once, so a
        // following getLastInviteTime sees it.
        context
            .getSharedPreferences("call_invites", Context.MODE_PRIVATE)
            .edit()
            .putLong("invite_$callId", inviteAt)
            .apply()
    }


    /**
     * Skips the replay and freshness checks and goes straight to the launch logic.
     */
    fun handleMeetingInvite(remoteMessage: RemoteMessage) {
        try {
            processIncomingCall(remoteMessage)
        } catch (ex: Exception) {
            Log.e("TAG", "Error handling incoming call", ex)
        }
    }

    private fun isRecentCall(createdAt: String?): Boolean {
        // Both sides are cut to whole seconds before comparing. created_at keeps its first 19
        // characters, and the current UTC time is formatted and reparsed with the same pattern.
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
        val timestamp =
            LocalDateTime.parse(createdAt?.substring(0, 19), formatter).atOffset(ZoneOffset.UTC)
        val currentTime =
            LocalDateTime.parse(
                OffsetDateTime.now(ZoneOffset.UTC).format(formatter),
                formatter
            )
                .atOffset(ZoneOffset.UTC)
        // Created at 10:00:05 and now 10:00:35 gives 30, which counts as recent, while 10:00:36
        // gives 31, which is missed. A future timestamp gives a negative value and counts as
        // recent.
        val timeDifferenceInSeconds = Duration.between(timestamp, currentTime).seconds
        return timeDifferenceInSeconds <= 30
    }

    private fun processIncomingCall(remoteMessage: RemoteMessage) {
        val extras = createExtrasFromRemoteMessage(remoteMessage)

        // While inCall is true, the invite launches nothing.
        val inCall = sharedPreferences.getBoolean("inCall", false)
        if (!inCall) {
            if (!appStateHandler.isForeground()) {
                appStateHandler.wakeApp()
                appStateHandler.startMainActivity(extras)
            } else if (ProcessLifecycleOwner.get()
                    .lifecycle.currentState == Lifecycle.State.CREATED
            ) {
                // Reached when AppStateHandler reports foreground but the process lifecycle is
                // only CREATED, so no activity has started. In that case the main activity
                // receives the extras instead of the call screen opening.
                appStateHandler.startMainActivity(extras)
            } else {
                // The dedicated call screen opens only when neither earlier case applies.
                startIncomingCallActivity(remoteMessage)
            }
        }
    }

    private fun createExtrasFromRemoteMessage(remoteMessage: RemoteMessage): Bundle {
        // Meeting invites carry their ID in meeting_id and other calls in call_id. Both end up
        // under the meetingId key.
        val isMeeting = ( remoteMessage.data["NotificationType"] == "meeting-join-recall" || remoteMessage.data["NotificationType"] == "participant-added" )

        return Bundle().apply {
            putBoolean("incomingCallReceived", true)
            if (isMeeting) putString("meetingId", remoteMessage.data["meeting_id"])
            else putString("meetingId", remoteMessage.data["call_id"])
            putString("userName", remoteMessage.data["send_user_name"])
            putString("imageUrl", remoteMessage.data["sender_profile_picture"])
            putString("callType", remoteMessage.data["call_type"])
            putBoolean("isSIP", remoteMessage.data["NotificationType"] == "SIP")
            putBoolean("isMeeting", isMeeting)

            // Added only when the message has a notification part with a body.
            remoteMessage.notification?.body?.let { notificationPayload ->
                putString("notificationPayload", notificationPayload)
            }
        }
    }

    private fun startIncomingCallActivity(remoteMessage: RemoteMessage) {
        // Same meeting test as createExtrasFromRemoteMessage, so both launch paths choose the same
        // ID field.
        val isMeeting = ( remoteMessage.data["NotificationType"] == "meeting-join-recall" || remoteMessage.data["NotificationType"] == "participant-added" )

        Intent(context, IncomingCallActivity::class.java).apply {
            // Needed to start an activity from a non-activity context.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("userName", remoteMessage.data["send_user_name"])
            if (isMeeting) putExtra("callId", remoteMessage.data["meeting_id"])
            else putExtra("callId", remoteMessage.data["call_id"])
            putExtra("callType", remoteMessage.data["call_type"])
            putExtra("imageUrl", remoteMessage.data["sender_profile_picture"])
            putExtra("isSIP", remoteMessage.data["NotificationType"] == "SIP")  // Flag for SIP calls
            putExtra("isMeeting", isMeeting)  // Flag for meeting calls
            context.startActivity(this)
        }
    }

    private fun sendMissedCallBroadcast(callId: String) {
        Intent("updateMissedCall").apply {
            putExtra("callId", callId)
            context.sendBroadcast(this)
        }
    }

    /**
     * Every caller in this class passes CANCELLED, sent under the CallStatus extra.
     */
    private fun sendCallStatusBroadcast(status: String) {
        Intent("updateCallStatus").apply {
            putExtra("CallStatus", status)
            context.sendBroadcast(this)
        }
    }

    /**
     * Uses the same engine check and main-thread hand-off as handleMeetingNotification, forwarding
     * to handleChatAction.
     */
    fun handleChatNotification(remoteMessage: RemoteMessage) {
        val cachedEngine = FlutterEngineCache.getInstance().get("axionic-engine")
        val chatRoomId = remoteMessage.data["chat_room_id"]
        val message = remoteMessage.data["message_content"]
        val senderName = remoteMessage.data["send_user_name"]
        val senderId = remoteMessage.data["send_user_id"]
        val notificationType = remoteMessage.data["NotificationType"]

        val chatData = mutableMapOf<String, Any?>("chatRoomId" to chatRoomId,
            "message" to message,
            "notificationType" to notificationType,
            "senderName" to senderName,
            "senderId" to senderId)

        if (cachedEngine != null) {
            Handler(Looper.getMainLooper()).post {
                MyApplication.app?.mainChannel?.invokeMethod("handleChatAction", chatData)
            }
        }

    }
}
