/*
 * Handles taps on the buttons of the ongoing call notification. Mute only shows a toast. Hang-up
 * asks the Flutter side to end the call, if the cached "axionic-engine" exists, then removes the
 * call notification and stops CallService.
 */
package com.privaza.axionic

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import io.flutter.embedding.engine.FlutterEngineCache

class NotificationCallAction : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

        if (context == null || intent == null) return

        val engine = FlutterEngineCache.getInstance()
            .get("axionic-engine")

        when (intent.action) {

            "ACTION_MUTE" -> {
                Toast.makeText(context, "Mute tapped", Toast.LENGTH_SHORT).show()

            }

            "ACTION_HANGUP" -> {
                if (engine != null) {
                    // Method-channel calls must run on the platform main thread, so the invocation
                    // is posted to the main looper.
                    Handler(Looper.getMainLooper()).post {
                        MyApplication.app?.mainChannel?.invokeMethod(
                            "hangUp",
                            null
                        )
                    }
                }

                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // This ID must match the one the call notification was posted under, or the
                // notification stays visible.
                notificationManager.cancel(5005)

                context.stopService(Intent(context, CallService::class.java))
            }
        }
    }
}
