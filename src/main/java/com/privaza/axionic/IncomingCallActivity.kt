/*
 * Shows a full-screen incoming-call screen over the lock screen, rings through RingtoneService,
 * and reports the user's choice to Flutter. onCreate reads the caller details from the launching
 * intent, starts ringing, fills the views, marks the call active in preferences and arms a
 * 30-second timeout. Several paths stop the ringtone and leave the screen: the accept and hang-up
 * buttons, the timeout, a "CANCELLED" broadcast, and a "callRejected" call on this activity's own
 * channel. Decisions go out through the application-wide channel held by MyApplication, with a
 * call-details map also stored there. onDestroy clears the active flag, the receiver and any
 * pending timeout.
 */
package com.privaza.axionic

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.squareup.picasso.Picasso

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.util.GeneratedPluginRegister
import io.flutter.plugin.common.MethodChannel

class IncomingCallActivity : FlutterActivity() {
    private var methodChannel: MethodChannel? = null
    /**
     * Name of the method channel created in configureFlutterEngine; the Dart side must use the
     * same string.
     */
    private val CHANNEL = "com.leadergroup.axionic/channel"
    /**
     * Starts as "0", but onCreate replaces it with the intent extra, or an empty string when the
     * extra is absent.
     */
    private var callId: String = "0"
    private var userName: String = ""
    private var imageUrl: String = ""
    private var callType: String = ""
    private var isSIP: Boolean = false
    private var isMeeting: Boolean = false
    private val pendingCalls = mutableListOf<Pair<String, Any>>()
    var isFlutterReady = false
    /**
     * Bound to the thread that constructs the activity; the 30-second timeout is posted here and
     * onDestroy clears every callback on it.
     */
    var handler =  Handler();
    /**
     * Registers the generated plugins and this screen's own channel before passing the engine to
     * the superclass; only "callRejected" is acted on, by stopping the ringtone and leaving the
     * screen, and other method names are ignored.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegister.registerGeneratedPlugins(flutterEngine)
        methodChannel = MethodChannel(flutterEngine.dartExecutor, CHANNEL)
        methodChannel!!.setMethodCallHandler { call, result ->
            when (call.method) {
                "callRejected" -> {
                    val serviceIntent = Intent(applicationContext, RingtoneService::class.java)
                    applicationContext.stopService(serviceIntent)
                    onBackPressed()
                }
            }
        }
        super.configureFlutterEngine(flutterEngine)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set flags to show over the lock screen and turn the screen on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            // requestDismissKeyguard asks the system to lift the lock screen; on older releases
            // the window flags below do the same job.
            val keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager?
            keyguardManager?.requestDismissKeyguard(this, null)
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            )
        }
        // Not exported, so only broadcasts from this app reach the receiver; onDestroy unregisters
        // it, so the two calls must stay paired.
        ContextCompat.registerReceiver(
            this,
            updateCallStatusBroadcast,
            IntentFilter("updateCallStatus"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
       setContentView(R.layout.activity_incoming_call)
        // Missing string extras become empty strings and missing flags become false.
        callId = intent.getStringExtra("callId") ?: ""
        userName = intent.getStringExtra("userName") ?: ""
        imageUrl = intent.getStringExtra("imageUrl") ?: ""
        callType = intent.getStringExtra("callType") ?: ""
        isSIP = intent.getBooleanExtra("isSIP", false)
        isMeeting = intent.getBooleanExtra("isMeeting",false)

        // Ringing starts here, and every exit path below stops the same service.
        val serviceIntent = Intent(applicationContext, RingtoneService::class.java)
        applicationContext.startService(serviceIntent)
        // Update UI with call data
        if (imageUrl.isNotBlank()) {
            val profilePic = findViewById<ImageView>(R.id.profilePic)
            Picasso.get().load(imageUrl).into(profilePic)
        }
        // Later assignments win: for a group call (type "C") that is also SIP, the SIP text
        // replaces the group text, and a meeting text replaces both.
        findViewById<TextView>(R.id.callerName).text = userName
        if (callType == "C") {
            findViewById<TextView>(R.id.callingText)
                .text = "${getText(R.string.group_calling)} $userName"
        }
        if (isSIP) {
            findViewById<TextView>(R.id.callingText).text = "SIP call from $userName"
        }
        if (isMeeting) {
            findViewById<TextView>(R.id.callingText).text = "Meeting request from  $userName"

        }
        // Stop ringing and close the screen if the call is not answered in time
        handler.postDelayed({
            val serviceIntent = Intent(applicationContext, RingtoneService::class.java)
            applicationContext.stopService(serviceIntent)
            onBackPressed()
        }, 30000)


        // Marks an incoming call as active for the lifetime of this screen; onDestroy writes false
        // to the same key.
        val sharedPreferences = getSharedPreferences("LOCAL", MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putBoolean("incomingCallActive", true)
        editor.apply()


        // Set click listeners for buttons
        setClickListeners()


    }
    /**
     * Both buttons build the same call-details map, differing only in callState. Each stores the
     * map and the meeting flag on the application object and sends the map as handleMeetingAction
     * or handleCallAction. Both set the accepted-from-killed-state flag to true whichever button
     * is pressed, then stop ringing and leave.
     */
    private fun setClickListeners() {
        findViewById<RelativeLayout>(R.id.hangupButton).setOnClickListener {
            // Runnables from postDelayed are queued as messages with code 0, so this drops the
            // pending 30-second timeout.
            handler.removeMessages(0)
            val serviceIntent = Intent(applicationContext, RingtoneService::class.java)
            val map = mutableMapOf<String, Any>()
            map.put("callState", "declined")
            map.put("callId", callId)
            map.put("profile", imageUrl)
            map.put("callerName", userName)
            map.put("isSIP",isSIP)
            Log.e("TAG", "setClickListeners: "+ MyApplication.app?.mainChannel )


            MyApplication.app?.setCallAcceptedFromKilledState(true)
            MyApplication.app?.callData = map


            if (isMeeting){
                MyApplication.app?.setMeeting(true)
                // Skipped when the application object is null; the map then reaches neither
                // Flutter nor callData.
                MyApplication.app?.mainChannel?.invokeMethod("handleMeetingAction",map)

            }else{
                MyApplication.app?.setMeeting(false)
                MyApplication.app?.mainChannel?.invokeMethod("handleCallAction",map)

            }


            // Decline only: clears the "inCall" flag in a separate "call" preferences file.
            val prefs = this.getSharedPreferences("call", Context.MODE_PRIVATE)

            val editor = prefs.edit()
            editor.putBoolean("inCall", false)
            // Commit the changes
            editor.apply()

            applicationContext.stopService(serviceIntent)
            onBackPressed()

        }
        findViewById<RelativeLayout>(R.id.acceptButton).setOnClickListener {
            handler.removeMessages(0)
            val serviceIntent = Intent(applicationContext, RingtoneService::class.java)
            val map = mutableMapOf<String, Any>()
            map.put("callState", "accepted")
            map.put("callId", callId)
            map.put("profile", imageUrl)
            map.put("callerName", userName)
            map.put("isSIP",isSIP)

            // Accept only: starts CallService with the caller name and call id before Flutter is
            // told.
            startOngoingCall(userName,callId)

            MyApplication.app?.setCallAcceptedFromKilledState(true)
            MyApplication.app?.callData = map
            if (isMeeting){
                MyApplication.app?.setMeeting(true)
                MyApplication.app?.mainChannel?.invokeMethod("handleMeetingAction",map)

            }else{
                MyApplication.app?.setMeeting(false)
                MyApplication.app?.mainChannel?.invokeMethod("handleCallAction",map)

            }

            applicationContext.stopService(serviceIntent)

            onBackPressed()

        }
    }
    /**
     * ContextCompat calls startForegroundService on API 26 and later and startService on older
     * releases.
     */
    fun startOngoingCall(callName: String,callId:String) {
        val serviceIntent = Intent(this, CallService::class.java).apply {
            putExtra("CALL_NAME", callName)
            putExtra("CALL_ID",callId)
        }
        ContextCompat.startForegroundService(this, serviceIntent)
    }


    /**
     * Undoes what onCreate set up: the active flag, the receiver and every pending handler
     * callback, so the timeout cannot fire once the screen is gone.
     */
    override fun onDestroy() {
        val sharedPreferences = getSharedPreferences("LOCAL", MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putBoolean("incomingCallActive", false)
        editor.apply()
        unregisterReceiver(updateCallStatusBroadcast);
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()

    }
    /**
     * Closes the screen only when CallStatus is "CANCELLED"; a missing intent or extra gives null,
     * which never equals that string, so such broadcasts are ignored. Built at construction,
     * before onCreate registers it.
     */
    val updateCallStatusBroadcast: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.e("TAG", "onReceive: IncomingCallActivity update call status ", )
            val callStatus = intent?.getStringExtra("CallStatus")
            if (callStatus.equals("CANCELLED")){
                val serviceIntent = Intent(applicationContext, RingtoneService::class.java)
                applicationContext.stopService(serviceIntent)
                onBackPressed()

            }
        }
    }
}
