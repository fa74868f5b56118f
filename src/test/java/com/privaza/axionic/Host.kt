/*
 * Sets up the host for the Robolectric tests and reads back what the app did through Robolectric
 * shadows. prepare() must run before each test: it resets the recorded media players, starts the
 * providers, locks the keyguard and installs a ringtone. launch() then builds MainActivity, and
 * the other helpers query the application, its SharedPreferences, the shadowed NotificationManager
 * and the players list. startedService() and stoppedService() each consume one entry from
 * Robolectric's queue, so consecutive calls walk the starts or stops in order.
 */
package com.privaza.axionic

import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.startup.InitializationProvider
import com.squareup.picasso.PicassoProvider
import io.flutter.embedding.engine.dart.DartExecutor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** What a phone does and Robolectric does not: the host's part around the app, for the start and the tests. */
object Host {
    /**
     * The method channel that MainActivity sets a handler on; sent() and the tests look up what
     * Dart received under this name.
     */
    const val CHANNEL = "com.leadergroup.axionic/channel"
    /**
     * The cast lets tests reach MyApplication members such as callData, and throws if the manifest
     * names another application class.
     */
    val app: MyApplication get() = RuntimeEnvironment.getApplication() as MyApplication
    val notifications: NotificationManager get() = app.getSystemService(NotificationManager::class.java)
    /**
     * Filled by the create listener set in prepare(), so ringing() sees every MediaPlayer the app
     * creates afterwards.
     */
    val players = mutableListOf<MediaPlayer>()

    /** Manifest providers started, keyguard locked (as on a phone woken by a call), a default ringtone at full volume. */
    fun prepare() {
        // Cleared first so players made in an earlier test don't count as ringing in this one.
        players.clear()
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        // Robolectric doesn't start manifest content providers on its own, so these two are set up
        // here before any activity is built.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val audioManager = app.getSystemService(AudioManager::class.java)
        // Ring stream at its maximum, flags 0, so the ring volume the app reads is not silent.
        audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0)
        val ringtone = Uri.parse("file:///system/media/audio/ringtones/default.ogg")
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, ringtone)
        // Both the explicit file URI and Settings.System.DEFAULT_RINGTONE_URI get media info,
        // since a player may be given either. ShadowMediaPlayer needs that info for each data
        // source; here it is a 30000 ms duration with no preparation delay.
        for (uri in listOf(ringtone, Settings.System.DEFAULT_RINGTONE_URI)) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), ShadowMediaPlayer.MediaInfo(30000, 0))
        }
    }

    /** MainActivity from the manifest's launcher intent (extras added), resumed. */
    fun launch(extras: Intent.() -> Unit = {}): ActivityController<MainActivity> {
        // The !! needs the manifest to declare a launcher activity. extras is applied before the
        // build, so the activity already sees it in onCreate.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply(extras)
        // setup() drives the activity through create to resume, so the engine and channel exist
        // when it returns.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /**
     * False when no player was created, or when none is currently playing.
     */
    fun ringing() = players.any { it.isPlaying }

    /**
     * Dart's side of the activity's engine, through which tests call the channel and read what it
     * received.
     */
    fun dart(activity: MainActivity): DartExecutor = activity.flutterEngine.dartExecutor

    /** What Dart received on the main channel under method. */
    fun sent(activity: MainActivity, method: String) = dart(activity).argumentsOf(CHANNEL, method)

    /**
     * Private prefs looked up by file name; the tests use "call" and "LOCAL".
     */
    fun prefs(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * Runs every task due now on the main looper, such as broadcast receivers after sendBroadcast.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Null once every recorded start has been read.
     */
    fun startedService() = shadowOf(app).nextStartedService?.component?.className

    fun stoppedService() = shadowOf(app).nextStoppedService?.component?.className

    /**
     * Null once the app has cancelled that id.
     */
    fun notification(id: Int) = shadowOf(notifications).getNotification(id)

    /**
     * A bare notification on a channel named "test", posted so a test can see the app cancel that
     * id.
     */
    fun postNotification(id: Int) = notifications.notify(id, android.app.Notification.Builder(app, "test").build())
}
