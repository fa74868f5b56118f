/*
 * Robolectric tests of push delivery through MyFirebaseMessagingService.onMessageReceived. Each
 * push builds a RemoteMessage from string pairs, delivers it and idles the main looper. The tests
 * then check notifications, broadcasts, started activities and what Dart received. call() stamps
 * incoming-call payloads with the current UTC time, so they fall inside the 30 s window unless a
 * test backdates them. Foreground is set through the shadow ActivityManager's process list and the
 * ProcessLifecycleOwner state. nextActivity() consumes one start per call.
 */
package com.privaza.axionic

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.Notification
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.firebase.messaging.RemoteMessage
import com.privaza.axionic.Host.app
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private lateinit var service: MyFirebaseMessagingService

    @Before
    fun setUp() {
        Host.prepare()
        // setupService creates the service, so onMessageReceived runs with the application as its
        // context.
        service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
    }

    /**
     * Each pair becomes a string entry of the bundle that RemoteMessage reads its data from.
     */
    private fun message(data: Array<out Pair<String, String>>) =
        RemoteMessage(Bundle().apply { for ((key, value) in data) putString(key, value) })

    /** The host's part of FCM delivery. */
    private fun push(vararg data: Pair<String, String>) {
        service.onMessageReceived(message(data))
        Host.idle()
    }

    /**
     * UTC with microseconds and no zone. With secondsAgo 60 the time is a minute back, past the 30
     * s limit.
     */
    private fun createdAt(secondsAgo: Long = 0) = LocalDateTime.now(ZoneOffset.UTC).minusSeconds(secondsAgo)
        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSS"))

    /**
     * Pairs in more are put after the defaults, and Bundle keeps the last value put, so a repeated
     * key such as "created_at" or "NotificationType" overrides the default.
     */
    private fun call(callId: String, vararg more: Pair<String, String>) = arrayOf(
        "NotificationType" to "CALL", "NotificationSubType" to "incoming", "call_id" to callId,
        "created_at" to createdAt(), "send_user_name" to "Ann", *more
    )

    private fun process(name: String, importance: Int) =
        RunningAppProcessInfo(name, 1, null).also { it.importance = importance }

    /**
     * Replaces the whole list; with no arguments the app has no running process and counts as
     * background.
     */
    private fun processes(vararg list: RunningAppProcessInfo) =
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(list.toList())

    /**
     * The app on screen. ProcessLifecycleOwner is a process-wide singleton bound to the first test's
     * application, so its state is set here as a phone's would be.
     */
    private fun foreground() {
        // The main process at foreground importance, under exactly the package name.
        processes(process(app.packageName, RunningAppProcessInfo.IMPORTANCE_FOREGROUND))
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).currentState = Lifecycle.State.RESUMED
    }

    private fun broadcasts(action: String) = shadowOf(app).broadcastIntents.filter { it.action == action }

    /**
     * Counts updateCallStatus broadcasts carrying CANCELLED, the status the call UI closes on.
     */
    private fun cancelled() = broadcasts("updateCallStatus").count { it.getStringExtra("CallStatus") == "CANCELLED" }

    private fun nextActivity() = shadowOf(app).nextStartedActivity

    @Test
    fun `a meeting push notifies, opens the meeting on tap and reaches Dart`() {
        // MainActivity is launched so Dart's channel exists to receive handleMeetingAction.
        val main = Host.launch()
        push("NotificationType" to "meeting-created", "meeting_id" to "m1", "title" to "Standup", "description" to "at ten")
        val notification = Host.notification(1001)
        assertEquals("axionic", notification.channelId)
        assertEquals("Standup", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("at ten", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        val forwarded = mapOf("meetingId" to "m1", "meetingDescription" to "at ten", "notificationType" to "meeting-created")
        assertEquals(forwarded, Host.sent(main.get(), "handleMeetingAction").single())
        // A tap is simulated by delivering the content PendingIntent's saved intent to
        // MainActivity as a new intent.
        main.newIntent(shadowOf(notification.contentIntent).savedIntent)
        val opened = mapOf("meetingId" to "m1", "callState" to "other-meeting-action", "isCancelled" to false)
        assertEquals(opened, Host.sent(main.get(), "handleMeetingAction").last())
        // With no title the notification falls back to "Axionic" and replaces id 1001. The count
        // stays 2, forwarded plus opened, so this push sends Dart nothing.
        push("NotificationType" to "upcoming-meeting", "meeting_id" to "m2")
        assertEquals("Axionic", Host.notification(1001).extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(2, Host.sent(main.get(), "handleMeetingAction").size)
    }

    @Test
    fun `a chat push posts the message and its room's summary - a tap opens the chat`() {
        val main = Host.launch()
        push("NotificationType" to "chat-message", "chat_room_id" to "42", "description" to "hi", "message_content" to "hi")
        val posted = shadowOf(Host.notifications).allNotifications
        // One message plus the summary of room 42's group.
        assertEquals(2, posted.size)
        val summary = Host.notification("chat_42".hashCode())
        assertTrue(summary.flags and Notification.FLAG_GROUP_SUMMARY != 0)
        val message = posted.single { it.flags and Notification.FLAG_GROUP_SUMMARY == 0 }
        assertEquals("chat_42", message.group)
        main.newIntent(shadowOf(message.contentIntent).savedIntent)
        assertEquals("42", (Host.sent(main.get(), "handleChatAction").single() as Map<*, *>)["chatRoomId"])
    }

    @Test
    fun `an incoming call in the foreground opens the call screen - a replayed invite is ignored`() {
        Host.launch()
        foreground()
        val invite = call("c1", "call_type" to "A")
        push(*invite)
        val screen = nextActivity()
        assertEquals(IncomingCallActivity::class.java.name, screen.component!!.className)
        assertEquals(listOf("c1", "Ann", "A"), listOf("callId", "userName", "callType").map { screen.getStringExtra(it) })
        // The same call_id again counts as a replay, so no second screen opens.
        push(*invite)
        assertNull(nextActivity())
    }

    @Test
    fun `in the background an incoming call wakes the screen and MainActivity shows it`() {
        // An empty process list is background, so the push wakes the screen and starts
        // MainActivity instead of the call screen.
        processes()
        // The NotificationType SIP overrides CALL, and the screen gets isSIP true.
        push(*call("c2", "NotificationType" to "SIP"))
        val wakeLock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(wakeLock.isHeld)
        val start = nextActivity()
        assertEquals(MainActivity::class.java.name, start.component!!.className)
        // Building MainActivity from that intent lets it read the call extras and open the call
        // screen.
        Robolectric.buildActivity(MainActivity::class.java, start).setup()
        val screen = nextActivity()
        assertEquals(IncomingCallActivity::class.java.name, screen.component!!.className)
        assertEquals("c2", screen.getStringExtra("callId"))
        assertTrue(screen.getBooleanExtra("isSIP", false))
    }

    @Test
    fun `an invite older than 30 s is missed - inCall or a missing call_id shows nothing`() {
        Host.launch()
        foreground()
        // A 60 s old invite is broadcast as a missed call with its id.
        push(*call("old", "created_at" to createdAt(60)))
        assertEquals("old", broadcasts("updateMissedCall").single().getStringExtra("callId"))
        Host.prefs("call").edit().putBoolean("inCall", true).commit()
        push(*call("c3"))
        Host.prefs("call").edit().putBoolean("inCall", false).commit()
        push("NotificationType" to "CALL", "NotificationSubType" to "incoming", "created_at" to createdAt())
        // None of the three pushes, whether old, sent while inCall or missing call_id, started an
        // activity.
        assertNull(nextActivity())
    }

    @Test
    fun `cancel and other-device subtypes close the call UI - subtypes are case-sensitive`() {
        // Each of the five subtypes, spelled exactly as here, broadcasts CANCELLED once.
        for (subType in listOf("rejectedbyotherdevices", "REJECTED", "cancelled", "acceptedbyotherdevice", "acceptebyotherdevice")) {
            push("NotificationType" to "CALL", "NotificationSubType" to subType)
        }
        assertEquals(5, cancelled())
        // "rejected" and "Cancelled" differ in case from matched subtypes, so the count stays at
        // 5.
        push("NotificationType" to "CALL", "NotificationSubType" to "rejected")
        push("NotificationType" to "CALL", "NotificationSubType" to "Cancelled")
        assertEquals(5, cancelled())
    }

    @Test
    fun `meeting invites take the call path with the meeting id and no replay check - other devices cancel`() {
        Host.launch()
        foreground()
        val invite = arrayOf("NotificationType" to "participant-added", "meeting_id" to "m1", "call_id" to "c1")
        push(*invite)
        push(*invite)
        // meeting_id, not call_id, becomes callId. The same invite opens two screens, because
        // meetings skip the replay check.
        for (screen in listOf(nextActivity(), nextActivity())) {
            assertEquals("m1", screen.getStringExtra("callId"))
            assertTrue(screen.getBooleanExtra("isMeeting", false))
        }
        push("NotificationType" to "meeting-accepted-by-other-device")
        assertEquals(1, cancelled())
    }

    @Test
    fun `a new FCM token is broadcast`() {
        service.onNewToken("token-1")
        assertEquals("token-1", broadcasts("FCMOnTokenReceive").single().getStringExtra("FCMToken"))
    }

    @Test
    fun `CallHandler forwards a chat to Dart`() {
        val main = Host.launch().get()
        val chat = arrayOf("chat_room_id" to "42", "message_content" to "hi", "send_user_name" to "Ann", "send_user_id" to "7", "NotificationType" to "chat-message")
        // CallHandler is used directly with the application; its chat reaches MainActivity's Dart
        // once the looper idles.
        CallHandler(app).handleChatNotification(message(chat))
        Host.idle()
        val expected = mapOf("chatRoomId" to "42", "message" to "hi", "notificationType" to "chat-message", "senderName" to "Ann", "senderId" to "7")
        assertEquals(expected, Host.sent(main, "handleChatAction").single())
    }

    @Test
    fun `stripSender and the foreground check`() {
        // The leading "team:" is dropped ignoring case and the surrounding spaces, while the name
        // elsewhere in the text stays.
        assertEquals("hi", service.stripSender(" team: hi", "Team"))
        assertEquals("hi Team", service.stripSender("hi Team", "Team"))
        foreground()
        assertTrue(service.isAppInForeground(app))
        // A process under the package name plus ":remote" doesn't count; only the exact package
        // name does.
        processes(process(app.packageName + ":remote", RunningAppProcessInfo.IMPORTANCE_FOREGROUND))
        assertFalse(service.isAppInForeground(app))
        // Cached importance counts as background even with the lifecycle still RESUMED.
        processes(process(app.packageName, RunningAppProcessInfo.IMPORTANCE_CACHED))
        assertFalse(service.isAppInForeground(app))
    }
}
