/*
 * Robolectric tests of MainActivity as the Flutter host. Each test launches it from the launcher
 * intent through Host. It then drives it with Dart calls on the main channel, new intents or
 * app-wide broadcasts. It checks what Dart received, the audio route, started and stopped
 * services, notifications and the "call" prefs. Replies to calls from Dart are read straight after
 * call(), while broadcasts need the main looper idled before the receiver runs. launch() must run
 * before activity, call or sent are used, because they all go through controller.
 */
package com.privaza.axionic

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.media.AudioManager
import com.privaza.axionic.Host.app
import io.flutter.embedding.engine.FlutterEngineCache
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Read through the controller each time, so it always follows the controller of the current
     * test.
     */
    private val activity get() = controller.get()
    private val audio get() = app.getSystemService(AudioManager::class.java)

    @Before
    fun setUp() = Host.prepare()

    private fun launch(extras: Intent.() -> Unit = {}) {
        controller = Host.launch(extras)
    }

    /**
     * Returns the channel's reply; tests read its value or notImplemented.
     */
    private fun call(method: String, arguments: Any? = null) =
        Host.dart(activity).callFromDart(Host.CHANNEL, method, arguments)

    private fun sent(method: String) = Host.sent(activity, method)

    /**
     * False when the key is missing.
     */
    private fun inCall() = Host.prefs("call").getBoolean("inCall", false)

    private fun broadcast(intent: Intent) {
        app.sendBroadcast(intent)
        // Receivers run on the main looper, so they see the broadcast only after this idle.
        Host.idle()
    }

    /**
     * True while any registered receiver's filter lists the action; it checks registration on
     * start and removal on destroy.
     */
    private fun registered(action: String) = shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction(action) }

    @Test
    fun `start caches the engine, sets the channel and receivers - destroy tells Dart leave`() {
        launch()
        // The activity's engine is the very instance cached under "axionic-engine", not a second
        // one.
        assertSame(activity.flutterEngine, FlutterEngineCache.getInstance().get("axionic-engine"))
        assertTrue(Host.dart(activity).hasHandler(Host.CHANNEL))
        // The channel is also reachable from the application, outside the activity.
        assertNotNull(app.mainChannel)
        assertNotNull(Host.notifications.getNotificationChannel("call_channel"))
        val actions = listOf("callStatus", "hideIncomingCall", "incomingCall", "updateCallStatus", "updateMissedCall")
        assertTrue(actions.all(::registered))
        // Destroy tells Dart "leave" on oneToOneCall and unregisters every receiver in the list.
        controller.pause().stop().destroy()
        assertEquals("leave", (sent("oneToOneCall").single() as Map<*, *>)["state"])
        assertTrue(actions.none(::registered))
    }

    @Test
    fun `livekit_client is registered and answers notImplemented`() {
        launch()
        assertTrue(Host.dart(activity).hasHandler("livekit_client"))
        // Any method on livekit_client gets a notImplemented reply.
        assertTrue(Host.dart(activity).callFromDart("livekit_client", "connect", null).notImplemented)
    }

    @Test
    fun `toggleSpeaker turns the speaker on, and off when speakerOn is missing`() {
        launch()
        call("toggleSpeaker", mapOf("speakerOn" to true))
        assertTrue(audio.isSpeakerphoneOn)
        // A missing speakerOn counts as false, so this call turns the speaker off.
        call("toggleSpeaker", mapOf<String, Any>())
        assertFalse(audio.isSpeakerphoneOn)
    }

    @Test
    fun `callAudioTrackChanged routes to speaker, earpiece and Bluetooth`() {
        launch()
        // Every deviceId sets MODE_IN_COMMUNICATION. "microPhone" turns off both the speaker and
        // Bluetooth SCO.
        call("callAudioTrackChanged", mapOf("deviceId" to "speaker"))
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
        assertTrue(audio.isSpeakerphoneOn)
        call("callAudioTrackChanged", mapOf("deviceId" to "microPhone"))
        assertFalse(audio.isSpeakerphoneOn || audio.isBluetoothScoOn)
        call("callAudioTrackChanged", mapOf("deviceId" to "bluetooth"))
        assertTrue(audio.isBluetoothScoOn)
    }

    @Test
    fun `an unknown deviceId sets the call mode and leaves the route`() {
        launch()
        // The speaker is turned on first, so an unchanged route can be seen after an unknown
        // deviceId.
        audio.isSpeakerphoneOn = true
        call("callAudioTrackChanged", mapOf("deviceId" to "headset"))
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
        assertTrue(audio.isSpeakerphoneOn)
    }

    @Test
    fun `callOngoing starts CallService - callEnded clears inCall and stops it`() {
        launch()
        // The userName and callId arguments become the CALL_NAME and CALL_ID extras of the
        // CallService intent.
        call("callOngoing", mapOf("callId" to "c1", "userName" to "Ann"))
        val started = shadowOf(app).nextStartedService
        assertEquals(CallService::class.java.name, started.component!!.className)
        assertEquals("Ann", started.getStringExtra("CALL_NAME"))
        assertEquals("c1", started.getStringExtra("CALL_ID"))
        // inCall is set by hand so its clearing by callEnded can be seen.
        Host.prefs("call").edit().putBoolean("inCall", true).commit()
        // The service is listed as running in the shadow ActivityManager, as a phone would show
        // after the start above.
        val running = ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, CallService::class.java) }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(running))
        call("callEnded")
        assertFalse(inCall())
        assertEquals(CallService::class.java.name, Host.stoppedService())
    }

    @Test
    fun `the screen-share service starts and stops, answering true`() {
        launch()
        // The reply is true. The started intent is then built into a real service, so its
        // foreground notification can be checked.
        assertEquals(true, call("startForegroundService").value)
        val started = shadowOf(app).nextStartedService
        val service = Robolectric.buildService(ScreenShareService::class.java, started).create().get()
        assertEquals(2001, shadowOf(service).lastForegroundNotificationId)
        assertEquals("screenshare", shadowOf(service).lastForegroundNotification.channelId)
        assertEquals(true, call("stopForegroundService").value)
        assertEquals(ScreenShareService::class.java.name, Host.stoppedService())
    }

    @Test
    fun `call flags - hideIncomingCall also broadcasts CANCELLED`() {
        launch()
        // outgoingCallInitiated sets inCall. FreeIncomingCall and hideIncomingCall both clear it.
        call("outgoingCallInitiated")
        assertTrue(inCall())
        call("FreeIncomingCall")
        assertFalse(inCall())
        call("outgoingCallInitiated")
        call("hideIncomingCall")
        assertFalse(inCall())
        // The last matching broadcast is taken, so it is the one sent by hideIncomingCall.
        val status = shadowOf(app).broadcastIntents.last { it.action == "updateCallStatus" }
        assertEquals("CANCELLED", status.getStringExtra("CallStatus"))
    }

    @Test
    fun `login status is kept - logging out drops the killed-state call`() {
        launch()
        call("userLoginStatus", mapOf("isUserLoggedIn" to true))
        assertTrue(Host.prefs("call").getBoolean("isUserLoggedIn", false))
        // Killed-state call data is set up front so the logout can be seen to clear all three.
        app.callData = mapOf("callId" to "c1")
        app.setCallAcceptedFromKilledState(true)
        app.setMeeting(true)
        call("userLoginStatus", mapOf("isUserLoggedIn" to false))
        assertFalse(Host.prefs("call").getBoolean("isUserLoggedIn", true))
        assertTrue(app.callData.isEmpty())
        assertFalse(app.isCallAcceptedFromKilledState() || app.isMeeting())
    }

    @Test
    fun `a chat notification reaches Dart once when Dart is ready and clears the room's notification`() {
        // Posted under the id the app uses for room 42, "chat_42".hashCode(), so its cancellation
        // can be seen.
        Host.postNotification("chat_42".hashCode())
        launch {
            putExtra("from_notification", true)
            putExtra("target_screen", "chat")
            putExtra("chatRoomId", "42")
            putExtra("message", "hi")
        }
        // Nothing reaches Dart at launch; the chat waits until Dart asks with isFromNotification.
        assertTrue(sent("handleChatAction").isEmpty())
        // Asked twice but sent once, because the pending chat is dropped after the first answer.
        call("isFromNotification")
        call("isFromNotification")
        val chat = sent("handleChatAction").single() as Map<*, *>
        assertEquals("42", chat["chatRoomId"])
        assertEquals("hi", chat["message"])
        assertNull(Host.notification("chat_42".hashCode()))
    }

    @Test
    fun `any target_screen but chat is a meeting, and isCancelled ignores case`() {
        launch()
        // newIntent reaches the running activity through onNewIntent. target_screen "calendar"
        // takes the meeting branch, and "Meeting-Cancelled" counts as cancelled whatever its case.
        controller.newIntent(
            Intent().putExtra("from_notification", true).putExtra("target_screen", "calendar")
                .putExtra("meeting_id", "m1").putExtra("notification_type", "Meeting-Cancelled")
        )
        val expected = mapOf("meetingId" to "m1", "callState" to "other-meeting-action", "isCancelled" to true)
        assertEquals(expected, sent("handleMeetingAction").single())
    }

    @Test
    fun `an incoming call in the launch intent opens the call screen`() {
        launch {
            // The meetingId extra becomes callId on the call screen's intent.
            putExtra("incomingCallReceived", true)
            putExtra("meetingId", "c1")
            putExtra("userName", "Ann")
            putExtra("imageUrl", "file:///ann.png")
            putExtra("callType", "C")
            putExtra("isSIP", true)
            putExtra("isMeeting", true)
        }
        // Dart is told once, and the activity also starts IncomingCallActivity itself.
        assertEquals(1, sent("showIncomingCallScreen").size)
        val screen = shadowOf(app).nextStartedActivity
        assertEquals(IncomingCallActivity::class.java.name, screen.component!!.className)
        assertEquals(listOf("c1", "Ann", "file:///ann.png", "C"), listOf("callId", "userName", "imageUrl", "callType").map { screen.getStringExtra(it) })
        assertTrue(screen.getBooleanExtra("isSIP", false) && screen.getBooleanExtra("isMeeting", false))
    }

    @Test
    fun `decline and view from the incoming-call notification reach Dart`() {
        launch()
        Host.postNotification(1001)
        // The decline action cancels notification 1001, sends Dart "declined" with the meeting id
        // and token, and stops the ringtone.
        controller.newIntent(Intent("ACTION_DECLINE_CALL").putExtra("meetingId", "c1").putExtra("fcmToken", "t"))
        assertNull(Host.notification(1001))
        assertEquals(mapOf("state" to "declined", "meetingId" to "c1", "fcmToken" to "t"), sent("oneToOneCall").last())
        assertEquals(RingtoneService::class.java.name, Host.stoppedService())
        // The view action sends "opened" and also stops the ringtone.
        controller.newIntent(Intent("ACTION_MEETING_VIEW").putExtra("meetingId", "m1"))
        assertEquals(mapOf("state" to "opened", "meetingId" to "m1"), sent("oneToOneCall").last())
        assertEquals(RingtoneService::class.java.name, Host.stoppedService())
    }

    @Test
    fun `call status, missed call and call end or answer broadcasts reach Dart`() {
        launch()
        // Every extra of the callStatus broadcast is forwarded to Dart as one map.
        broadcast(Intent("callStatus").putExtra("isAccepted", true).putExtra("fcmToken", "t"))
        assertEquals(mapOf("isAccepted" to true, "fcmToken" to "t"), sent("updateCallStatus").single())
        broadcast(Intent("updateMissedCall").putExtra("callId", "c9"))
        assertEquals(mapOf("callId" to "c9"), sent("missedCall").single())
        // CALL_END reaches Dart as jitsiMeetStatus.
        broadcast(Intent("updateCallStatus").putExtra("CallStatus", "CALL_END"))
        assertEquals(mapOf("meetStatus" to "CALL_END"), sent("jitsiMeetStatus").single())
        Host.postNotification(1001)
        // CALL_ANW hides the call screen, cancels notification 1001 and stops the ringtone.
        broadcast(Intent("updateCallStatus").putExtra("CallStatus", "CALL_ANW"))
        assertEquals(1, sent("hideIncomingCallScreen").size)
        assertNull(Host.notification(1001))
        assertEquals(RingtoneService::class.java.name, Host.stoppedService())
        // hideIncomingCall while the call screen is up sends it CANCELLED.
        Host.prefs("LOCAL").edit().putBoolean("incomingCallActive", true).commit()
        broadcast(Intent("hideIncomingCall"))
    }

    @Test
    fun `an incoming-call broadcast shows the call and stops ringing 20 s later`() {
        launch()
        Host.postNotification(1001)
        // Right after the broadcast the notification is still posted. Only the delayed task 20 s
        // later cancels it and stops the ringtone.
        broadcast(Intent("incomingCall").putExtra("meetingId", "c1").putExtra("fcmToken", "t").putExtra("userName", "Ann"))
        assertEquals(mapOf("meetingId" to "c1", "fcmToken" to "t", "userName" to "Ann"), sent("showIncomingCallScreen").single())
        assertNotNull(Host.notification(1001))
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS)
        assertNull(Host.notification(1001))
        assertEquals(RingtoneService::class.java.name, Host.stoppedService())
    }

    @Test
    fun `updateCallStatus acts only on CALL_END and CALL_ANW`() {
        launch()
        // Only the exact upper-case CALL_END and CALL_ANW act. CANCELLED and the lower-case
        // call_end send Dart nothing.
        broadcast(Intent("updateCallStatus").putExtra("CallStatus", "CANCELLED"))
        broadcast(Intent("updateCallStatus").putExtra("CallStatus", "call_end"))
        assertTrue(Host.dart(activity).received.isEmpty())
    }
}
