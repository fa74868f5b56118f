/*
 * Robolectric tests of IncomingCallActivity. Each test builds the screen from an intent carrying
 * string or Boolean extras. It then checks the texts, the RingtoneService start and stop, the
 * "incomingCallActive" flag in the LOCAL prefs, what reaches Dart and the call state left in
 * MyApplication. Host.prepare() runs before every test. Timeouts are checked by moving the main
 * looper's clock. Only the Picasso load waits in real time, because Picasso's worker threads run
 * in real time.
 */
package com.privaza.axionic

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.privaza.axionic.Host.app
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class IncomingCallActivityTest {
    @Before
    fun setUp() = Host.prepare()

    private fun screen(vararg extras: Pair<String, Any>): ActivityController<IncomingCallActivity> {
        val intent = Intent(app, IncomingCallActivity::class.java)
        for ((key, value) in extras) {
            // Booleans keep their type so the screen can read them with getBooleanExtra; every
            // other value goes in as its string form.
            if (value is Boolean) intent.putExtra(key, value) else intent.putExtra(key, value.toString())
        }
        // setup() resumes the screen, so its onCreate work, such as starting the ringtone, is done
        // on return.
        return Robolectric.buildActivity(IncomingCallActivity::class.java, intent).setup()
    }

    private fun IncomingCallActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * False when the key is missing.
     */
    private fun active() = Host.prefs("LOCAL").getBoolean("incomingCallActive", false)

    @Test
    fun `the screen shows the caller, rings, loads the picture and closes itself after 30 s`() {
        // A real PNG from the project as a file URI, so Picasso loads it from disk without
        // network.
        val picture = "file://" + File("src/main/res/drawable/ic_call.png").absolutePath
        val controller = screen("userName" to "Bob", "callId" to "c1", "callType" to "C", "imageUrl" to picture)
        val activity = controller.get()
        assertEquals("Bob", activity.text(R.id.callerName))
        assertEquals("Group call from Bob", activity.text(R.id.callingText))
        assertEquals(RingtoneService::class.java.name, Host.startedService())
        assertTrue(active())
        val profilePic = activity.findViewById<ImageView>(R.id.profilePic)
        // At most 100 rounds, about 2 s of real time and 2 s of looper time in all, stopping once
        // Picasso has set the drawable.
        for (i in 1..100) {
            if (profilePic.drawable != null) break
            // Picasso's threads are real; its batching waits on the clock, which the main looper moves.
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        }
        assertEquals("PicassoDrawable", profilePic.drawable.javaClass.simpleName)
        // Moving the clock 30 s fires the screen's own timeout, which finishes it and stops the
        // ringtone.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        assertTrue(activity.isFinishing)
        assertEquals(RingtoneService::class.java.name, Host.stoppedService())
        // The active flag is checked only after destroy, the step that clears it in this test.
        controller.pause().stop().destroy()
        assertFalse(active())
    }

    @Test
    fun `calling text - meeting over SIP over group`() {
        // The doubled space in the meeting text is what the screen produces. isMeeting takes
        // precedence over isSIP, and isSIP over the group callType "C".
        val meeting = screen("userName" to "Bob", "callType" to "C", "isSIP" to true, "isMeeting" to true).get()
        assertEquals("Meeting request from  Bob", meeting.text(R.id.callingText))
        val sip = screen("userName" to "Bob", "callType" to "C", "isSIP" to true).get()
        assertEquals("SIP call from Bob", sip.text(R.id.callingText))
    }

    @Test
    fun `accept hands the call to Dart, keeps it for later and starts CallService`() {
        // MainActivity must exist first, so its engine's channel can receive handleCallAction.
        val main = Host.launch().get()
        val activity = screen("userName" to "Bob", "callId" to "c1", "isSIP" to true).get()
        Host.startedService() // RingtoneService, from onCreate: the next start is the button's
        activity.findViewById<View>(R.id.acceptButton).performClick()
        // No imageUrl extra was given, and profile arrives as an empty string.
        val expected = mapOf("callState" to "accepted", "callId" to "c1", "profile" to "", "callerName" to "Bob", "isSIP" to true)
        assertEquals(expected, Host.sent(main, "handleCallAction").single())
        // The same map is also kept in MyApplication together with the killed-state flag, for Dart
        // to ask for later.
        assertEquals(expected, app.callData)
        assertTrue(app.isCallAcceptedFromKilledState())
        assertFalse(app.isMeeting())
        assertEquals(CallService::class.java.name, Host.startedService())
        assertEquals(RingtoneService::class.java.name, Host.stoppedService())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun `declining a meeting tells Dart and clears inCall`() {
        val main = Host.launch().get()
        // commit() writes synchronously, so the flag is set before the screen is built.
        Host.prefs("call").edit().putBoolean("inCall", true).commit()
        val activity = screen("userName" to "Bob", "callId" to "m1", "isMeeting" to true).get()
        activity.findViewById<View>(R.id.hangupButton).performClick()
        // A meeting decline goes out as handleMeetingAction, not handleCallAction.
        assertEquals("declined", (Host.sent(main, "handleMeetingAction").single() as Map<*, *>)["callState"])
        assertTrue(app.isMeeting())
        assertFalse(Host.prefs("call").getBoolean("inCall", true))
        assertEquals(RingtoneService::class.java.name, Host.stoppedService())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun `Dart gets the call accepted while the app was not running, once`() {
        val main = Host.launch().get()
        screen("userName" to "Bob", "callId" to "c1").get().findViewById<View>(R.id.acceptButton).performClick()
        val dart = Host.dart(main)
        // The first query sends the kept call again and clears it, so the second query finds
        // nothing to send.
        dart.callFromDart(Host.CHANNEL, "isCallFromKilledState", null)
        dart.callFromDart(Host.CHANNEL, "isCallFromKilledState", null)
        // One from the button, one from the first query.
        assertEquals(2, Host.sent(main, "handleCallAction").size)
        assertTrue(app.callData.isEmpty())
        assertFalse(app.isCallAcceptedFromKilledState())
    }

    @Test
    fun `Dart's callRejected or a CANCELLED broadcast closes the screen, whose timeout then ends no later call`() {
        // No extras at all: the screen can be built and closed without them.
        val rejected = screen()
        // callRejected comes through the screen's own engine, which is reached via its
        // flutterEngine.
        rejected.get().flutterEngine.dartExecutor.callFromDart(Host.CHANNEL, "callRejected", null)
        assertTrue(rejected.get().isFinishing)
        assertEquals(RingtoneService::class.java.name, Host.stoppedService())
        rejected.pause().stop().destroy()
        val cancelled = screen()
        app.sendBroadcast(Intent("updateCallStatus").putExtra("CallStatus", "CANCELLED"))
        // The receiver only runs once the main looper is idled.
        Host.idle()
        assertTrue(cancelled.get().isFinishing)
        assertEquals(RingtoneService::class.java.name, Host.stoppedService())
        cancelled.pause().stop().destroy()
        // The first two screens' 30 s timeouts would fall at 30 s, inside the second wait that
        // follows the new screen opening at 20 s. The new screen's own timeout falls at 50 s, so
        // any stop seen here would mean an old timer fired.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS)
        screen()
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS)
        assertNull(Host.stoppedService())
    }
}
