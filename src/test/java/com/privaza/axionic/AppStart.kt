package com.privaza.axionic

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The app's start on Robolectric, its Android host here: `mvn -q test -Dtest=AppStart`. It launches
 * MainActivity from the manifest's launcher intent and prints what the Flutter stand-in's Dart side
 * received.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        ShadowLog.stream = System.out
        Host.prepare()
        val activity = Host.launch().get()
        shadowOf(activity.mainLooper).idle()
        val stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity)
        println("MainActivity: $stage")
        val dart = Host.dart(activity)
        println("Channels with a handler: ${Host.CHANNEL}=${dart.hasHandler(Host.CHANNEL)}, livekit_client=${dart.hasHandler("livekit_client")}")
        println("Dart received: ${dart.received}")
    }
}
