/*
 * Robolectric tests of the app's call-related services and notifications: the ongoing-call
 * notification that CallService keeps in the foreground, its hang-up and mute actions,
 * AudioForegroundService, RingtoneService playback and the incoming-call notification whose Accept
 * and Decline actions reach MainActivity. A final test covers the androidx API outline helpers.
 * Host.prepare runs before each test, and services are driven through Robolectric's service
 * controller. Notifications are read either from the service shadow's last foreground notification
 * or through Host.notification by id.
 */
package com.privaza.axionic

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.media.MediaCodecInfo.VideoCapabilities.PerformancePoint
import android.media.MediaParser
import androidx.transition.`CanvasUtils$$ExternalSyntheticApiModelOutline0` as Outline
import com.privaza.axionic.Host.app
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ServicesTest {
    @Before
    fun setUp() = Host.prepare()

    /**
     * CALL_NAME is added only for a non-null name, so null tests the missing extra rather than a
     * null one; create then startCommand(0, 1) runs onCreate and onStartCommand with startId 1.
     */
    private fun callService(name: String?): CallService {
        val intent = Intent(app, CallService::class.java).putExtra("CALL_ID", "c1")
        if (name != null) intent.putExtra("CALL_NAME", name)
        return Robolectric.buildService(CallService::class.java, intent).create().startCommand(0, 1).get()
    }

    /**
     * Kotlin's toString on a null CharSequence gives "null", so a missing extra fails the
     * assertion with a visible value instead of throwing.
     */
    private fun Notification.text(key: String) = extras.getCharSequence(key).toString()

    /**
     * The notification passed to the service's most recent startForeground call.
     */
    private fun CallService.shown() = shadowOf(this).lastForegroundNotification

    @Test
    fun `CallService shows the ongoing call in CallStyle and re-posts it each second`() {
        val service = callService("Ann")
        assertEquals(5005, shadowOf(service).lastForegroundNotificationId)
        val notification = service.shown()
        assertEquals("Ann", notification.text(Notification.EXTRA_TITLE))
        assertEquals("Tap to return to the call", notification.text(Notification.EXTRA_TEXT))
        assertEquals(Notification.CallStyle::class.java.name, notification.extras.getString(Notification.EXTRA_TEMPLATE))
        assertTrue(notification.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER))
        // After idling, the current notification 5005 is captured; advancing the main looper one
        // second must post a new Notification object under the same id, and assertNotSame checks
        // identity only.
        Host.idle()
        val posted = Host.notification(5005)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertNotSame(posted, Host.notification(5005))
    }

    @Test
    fun `caller name - missing gives a default, empty a call title - Meeting takes the meeting wording`() {
        // Three cases: no name gives "Axionic User", an empty name gives "Axionic Call", and the
        // name "meeting" switches the text to the meeting wording.
        assertEquals("Axionic User", callService(null).shown().text(Notification.EXTRA_TITLE))
        assertEquals("Axionic Call", callService("").shown().text(Notification.EXTRA_TITLE))
        assertEquals("Tap to return to the meeting", callService("meeting").shown().text(Notification.EXTRA_TEXT))
    }

    @Test
    fun `hang-up from the call notification ends the call - mute shows a toast`() {
        val main = Host.launch().get()
        // The hang-up PendingIntent is taken from the CallStyle extras; if it is absent, !! fails
        // the test.
        val hangUp = callService("Ann").shown().extras.getParcelable(Notification.EXTRA_HANG_UP_INTENT, PendingIntent::class.java)
        hangUp!!.send()
        // Idling delivers the sent intent; exactly one hangUp must reach MainActivity,
        // notification 5005 must be gone and CallService stopped.
        Host.idle()
        assertEquals(1, Host.sent(main, "hangUp").size)
        assertNull(Host.notification(5005))
        assertEquals(CallService::class.java.name, Host.stoppedService())
        // The mute receiver is called directly with a bare action intent, not through a
        // notification PendingIntent.
        NotificationCallAction().onReceive(app, Intent("ACTION_MUTE"))
        assertEquals("Mute tapped", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `AudioForegroundService runs in the foreground on call_channel`() {
        val service = Robolectric.buildService(AudioForegroundService::class.java).create().startCommand(0, 1).get()
        assertEquals(5005, shadowOf(service).lastForegroundNotificationId)
        assertEquals("call_channel", shadowOf(service).lastForegroundNotification.channelId)
    }

    @Test
    fun `RingtoneService rings until it stops, also when started twice`() {
        // Two starts, with startIds 1 and 2, must still leave exactly one player playing.
        val service = Robolectric.buildService(RingtoneService::class.java).create().startCommand(0, 1).startCommand(0, 2)
        assertEquals(1, Host.players.count { it.isPlaying })
        service.destroy()
        assertFalse(Host.ringing())
    }

    @Test
    fun `RingtoneService runs silent when no default ringtone can play`() {
        // Resetting ShadowMediaPlayer's static state drops any media info set for data sources, so
        // the default ringtone cannot play; the service must still start and stay silent.
        ShadowMediaPlayer.resetStaticState()
        val service = Robolectric.buildService(RingtoneService::class.java).create().startCommand(0, 1)
        assertFalse(Host.ringing())
        service.destroy()
    }

    @Test
    fun `the app plays and stops the default ringtone`() {
        app.playRingtone()
        assertTrue(Host.ringing())
        app.stopTone()
        assertFalse(Host.ringing())
    }

    @Test
    fun `the incoming-call notification rings and its Accept and Decline reach MainActivity`() {
        val main = Host.launch()
        // Building the notification already starts RingtoneService and creates the channel, before
        // anything is posted.
        val builder = NotificationHandler(app).createIncomingCallNotification("incoming_calls", "c1", "Ann", "token", 1, 2, 3)
        assertEquals(RingtoneService::class.java.name, Host.startedService())
        assertEquals(NotificationManager.IMPORTANCE_HIGH, Host.notifications.getNotificationChannel("incoming_calls").importance)
        // The test posts the built notification itself, under id 1001.
        Host.notifications.notify(1001, builder.build())
        val notification = Host.notification(1001)
        // Infix and binds tighter than !=, so this tests the FLAG_ONGOING_EVENT bit.
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals(listOf("Accept", "Decline"), notification.actions.map { it.title.toString() })
        // The intent saved in the Accept PendingIntent is delivered to the running activity as a
        // new intent, as a tap would.
        main.newIntent(shadowOf(notification.actions[0].actionIntent).savedIntent)
        val accepted = mapOf("state" to "accepted", "meetingId" to "c1", "fcmToken" to "token", "profile" to "")
        // single() also asserts that exactly one oneToOneCall was sent.
        assertEquals(accepted, Host.sent(main.get(), "oneToOneCall").single())
        assertNull(Host.notification(1001))
        assertEquals(RingtoneService::class.java.name, Host.stoppedService())
        main.newIntent(shadowOf(notification.actions[1].actionIntent).savedIntent)
        // last() is needed because the accepted call from Accept is still recorded ahead of the
        // declined one.
        assertEquals("declined", (Host.sent(main.get(), "oneToOneCall").last() as Map<*, *>)["state"])
    }

    @Test
    fun `platform API outlines`() {
        assertEquals("descriptor", Outline.createBinder("descriptor").interfaceDescriptor)
        assertNotNull(Outline.createTracingConfigBuilder().build())
        assertEquals(PerformancePoint(1280, 720, 30), Outline.createPerformancePoint(1280, 720, 30))
        val input = byteArrayOf(1, 2, 3)
        // The reader copies from the start of input on each read, which is enough for the single
        // three-byte read below.
        val reader: Any = object : MediaParser.InputReader {
            override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
                input.copyInto(buffer, offset, 0, length)
                return length
            }
            override fun getPosition() = 0L
            override fun getLength() = input.size.toLong()
        }
        // asInputReader must return the same object, only cast.
        assertSame(reader, Outline.asInputReader(reader))
        assertEquals(3L, Outline.getInputLength(Outline.asInputReader(reader)))
        val buffer = ByteArray(3)
        assertEquals(3, Outline.readInput(Outline.asInputReader(reader), buffer, 0, 3))
        assertArrayEquals(input, buffer)
    }
}
