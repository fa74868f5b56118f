/*
 * Hosts the Flutter UI and connects native call handling to Dart through one MethodChannel.
 * Broadcast receivers, registered in onCreate and unregistered in onDestroy, turn call, status and
 * missed-call broadcasts into channel invocations. Dart calls back into the handler installed in
 * configureFlutterEngine to route audio, start or stop foreground services and set call flags in
 * the "call" SharedPreferences. Notification data from launch and new intents is parsed into
 * pending maps, which are delivered to Dart once the engine can take them and then cleared.
 * methodChannel is lateinit, so configureFlutterEngine must assign it before any receiver or
 * intent path invokes it.
 */
package com.privaza.axionic

import android.app.ActivityManager
import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.WindowManager
import androidx.core.content.ContextCompat
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.plugins.util.GeneratedPluginRegister
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {
    /**
     * Name of the channel created in configureFlutterEngine and again in sendToFlutterIfReady.
     * Both ends of a MethodChannel must use the same name for calls to reach the Dart handler.
     */
    private val CHANNEL = "com.leadergroup.axionic/channel"
    private lateinit var methodChannel: MethodChannel
    /**
     * Meeting navigation data waiting for Dart. checkAndStoreNotificationData sets it and
     * sendToFlutterIfReady sends it and then sets it back to null. A newer notification overwrites
     * an unsent one, so only the latest is kept.
     */
    private var pendingNavigationData: Map<String, Any?>? = null
    /**
     * Chat navigation data with the same lifecycle as pendingNavigationData. It is kept
     * separately, so one meeting map and one chat map can be pending at the same time.
     */
    private var pendingChatNavigationData: Map<String, Any?>? = null

    public val callStatusBroadcast = object : BroadcastReceiver() {
        override fun onReceive(p0: Context?, p1: Intent?) {
            Log.e("TAG", "onReceive: MAIN ACTIVITY CALL STATUS")
            // When the extra is absent this reads false. It is null only when the intent itself is
            // null.
            val status: Boolean? = p1?.getBooleanExtra("isAccepted", false)
            val token: String? = p1?.getStringExtra("fcmToken")
            val data: MutableMap<String, Any?> = mutableMapOf("isAccepted" to status, "fcmToken" to token)
            // Forwards the accept flag and token to Dart. This uses methodChannel directly, so it
            // throws if a broadcast arrives before configureFlutterEngine has run.
            methodChannel.invokeMethod("updateCallStatus", data)
        }
    }

    public val incomingCallBroadcast = object : BroadcastReceiver() {
        override fun onReceive(p0: Context?, p1: Intent?) {
            Log.e("TAG", "onReceive: MAIN ACTIVITY INCOMING CALL")
            // Missing extras become empty strings, so Dart always receives all three keys as
            // non-null strings.
            val callerId = p1?.getStringExtra("meetingId") ?: ""
            val callerFcmToken = p1?.getStringExtra("fcmToken") ?: ""
            val callerUserName = p1?.getStringExtra("userName") ?: ""
            // The no-argument Handler binds to the current thread's looper. For a receiver
            // registered without a scheduler handler, that is the main thread.
            val handler = Handler()
            // After 20000 ms (20 s) this stops RingtoneService and cancels notification 1001. It
            // runs whether or not the call was answered in the meantime, so ringing never outlasts
            // that window.
            handler.postDelayed({
                val intent = Intent(applicationContext, RingtoneService::class.java)
                applicationContext.stopService(intent)
                val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(1001)
            }, 20000)

            val payload: MutableMap<String, Any?> =
                mutableMapOf("meetingId" to callerId, "fcmToken" to callerFcmToken, "userName" to callerUserName)
            methodChannel.invokeMethod("showIncomingCallScreen", payload)
        }
    }

    public val updateCallStatusBroadcast = object : BroadcastReceiver() {
        override fun onReceive(p0: Context?, p1: Intent?) {
            Log.e("TAG", "onReceive: MAIN ACTIVITY update call status ")
            val status: String? = p1?.getStringExtra("CallStatus")
            // Only "CALL_END" and "CALL_ANW" are acted on. Any other value, null included, is
            // ignored by this receiver.
            when (status) {
                "CALL_END" -> {
                    val payload: MutableMap<String, Any?> =
                        mutableMapOf("meetStatus" to status)
                    methodChannel.invokeMethod("jitsiMeetStatus", payload)
                }
                "CALL_ANW" -> {
                    val payload: MutableMap<String, Any?> =
                        mutableMapOf("meetStatus" to status)
                    // On answer, Dart hides the incoming screen first, then the ringtone service
                    // is stopped and notification 1001 is removed. This is the same cleanup the
                    // delayed task in incomingCallBroadcast does.
                    methodChannel.invokeMethod("hideIncomingCallScreen", payload)
                    val intent = Intent(applicationContext, RingtoneService::class.java)
                    applicationContext.stopService(intent)
                    val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancel(1001)
                }
            }
        }
    }

    public val updateMissedCallBroadCast = object : BroadcastReceiver() {
        override fun onReceive(p0: Context?, p1: Intent?) {
            // The id is passed on as-is and can be null if the extra is missing.
            val callId: String? = p1?.getStringExtra("callId")
            val args: MutableMap<String, Any?> = mutableMapOf(
                "callId" to callId
            )
            methodChannel.invokeMethod("missedCall", args)
        }
    }

    public val hideBroadCast = object : BroadcastReceiver() {
        override fun onReceive(p0: Context?, p1: Intent?) {
            // Reads the "incomingCallActive" flag from the "LOCAL" preferences file, which is a
            // different file from the "call" one used by the Dart handler. A missing key counts as
            // no active call.
            val isCallActive = getSharedPreferences("LOCAL", Context.MODE_PRIVATE)
                .getBoolean("incomingCallActive", false)

            if (isCallActive) {
                // Re-sends the hide request as an "updateCallStatus" broadcast with status
                // "CANCELLED". Neither branch of updateCallStatusBroadcast matches that value.
                sendBroadcast(Intent("updateCallStatus").putExtra("CallStatus", "CANCELLED"))
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On API 27 and later the window-level lock-screen calls are used. Older versions fall
        // back to the equivalent window flags in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
            keyguardManager?.requestDismissKeyguard(this, null)
            // Besides requesting a dismiss, this also disables the keyguard through a KeyguardLock
            // for as long as that lock stays in effect.
            val keyLock = keyguardManager?.newKeyguardLock("keyguard")
            keyLock?.disableKeyguard()
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            )
        }
        // All five receivers are registered as not exported, so only broadcasts sent within the
        // app reach them. Each registration is paired with an unregisterReceiver call in
        // onDestroy.
        ContextCompat.registerReceiver(
            this,
            callStatusBroadcast,
            IntentFilter("callStatus"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(this, hideBroadCast, IntentFilter("hideIncomingCall"), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(this, incomingCallBroadcast, IntentFilter("incomingCall"), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(this, updateCallStatusBroadcast, IntentFilter("updateCallStatus"), ContextCompat.RECEIVER_NOT_EXPORTED)
        ContextCompat.registerReceiver(this, updateMissedCallBroadCast, IntentFilter("updateMissedCall"), ContextCompat.RECEIVER_NOT_EXPORTED)
        // This is an incoming call delivered as the launch intent. Dart is told to show its call
        // screen, and a separate IncomingCallActivity is started with the caller details.
        if (intent != null && intent.getBooleanExtra("incomingCallReceived", false)) {
            Log.e("TAG", "onCreate: ${intent?.getBooleanExtra("incomingCallReceived", false)}")
            // The argument is the literal string "{}", not a map like the payload built by
            // incomingCallBroadcast.
            methodChannel.invokeMethod("showIncomingCallScreen", "{}")
            val callerId = intent.getStringExtra("meetingId") ?: ""
            val callerUserName = intent.getStringExtra("userName") ?: ""
            val callerImageUrl = intent.getStringExtra("imageUrl") ?: ""
            val callType = intent.getStringExtra("callType") ?: ""
            val isSIP = intent.getBooleanExtra("isSIP", false)
            val isMeeting = intent.getBooleanExtra("isMeeting", false)
            val activityIntent = Intent(this, IncomingCallActivity::class.java)
            activityIntent.putExtra("userName", callerUserName)
            // The caller's "meetingId" extra is handed on under the key "callId".
            activityIntent.putExtra("callId", callerId)
            activityIntent.putExtra("imageUrl", callerImageUrl)
            activityIntent.putExtra("callType", callType)
            activityIntent.putExtra("isSIP", isSIP)
            activityIntent.putExtra("isMeeting", isMeeting)
            startActivity(activityIntent)
        }
        // Store notification data from the launch intent
        intent?.let { checkAndStoreNotificationData(it) }
        // Creating a channel that already exists is a no-op apart from its name and description,
        // so calling this on every onCreate is harmless.
        createCallNotificationChannel(this)
    }

    /**
     * The order matters. Plugins are registered, the channel is created and shared, and its
     * handler is installed before the base class configures the engine and the engine is cached.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegister.registerGeneratedPlugins(flutterEngine)
        flutterEngine.plugins.add(LiveKitPlugin())
        methodChannel = MethodChannel(
            flutterEngine.dartExecutor, CHANNEL
        )
        // Shares this channel with the application object, so code there, and the
        // "isCallFromKilledState" branch below, invoke Dart through the same channel.
        MyApplication.app?.mainChannel = methodChannel
        // Only the foreground-service branches reply through result. The other branches return
        // without answering the Dart call.
        methodChannel.setMethodCallHandler { call, result ->
            Log.e("TAG", "configureFlutterEngine: ${call.method}")
            when (call.method) {
                "isFromNotification" -> {
                    onFlutterReady()
                }
                "toggleSpeaker" -> {
                    Log.e("TAG", "configureFlutterEngine: Entered here at toggleSpeaker")
                    // A missing or null "speakerOn" argument turns the speakerphone off.
                    val isSpeakerOn = call.argument<Boolean>("speakerOn")
                    Log.e("TAG", "configureFlutterEngine: $isSpeakerOn")
                    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    if (isSpeakerOn == true) {
                        audioManager.setSpeakerphoneOn(true)
                    } else {
                        audioManager.setSpeakerphoneOn(false)
                    }
                }
                "callAudioTrackChanged" -> {
                    Log.e("TAG", "configureFlutterEngine: Entered here at change audio track")
                    val deviceType = call.argument<String?>("deviceId")
                    Log.e("TAG", "configureFlutterEngine: audio track $deviceType")
                    val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    // The mode is set to in-communication before routing, and each switch helper
                    // sets it again. An unrecognised or null "deviceId" leaves only this mode
                    // change in effect.
                    audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                    when (deviceType) {
                        "speaker" -> switchToSpeaker(audioManager)
                        "microPhone" -> switchToEarpiece(audioManager)
                        "bluetooth" -> switchToBluetooth(audioManager)

                    }
                }
                "callOngoing" -> {
                    val callId = call.argument<String>("callId") ?: ""
                    val name = call.argument<String>("userName") ?: ""
                    // Missing arguments become empty strings before CallService is started.
                    startOngoingCall(name, callId)
                }
                "startForegroundService" -> {
                    Log.e("TAG", "Starting ScreenShare foreground service")
                    val intent = Intent(this@MainActivity, ScreenShareService::class.java)
                    startForegroundService(intent)
                    result.success(true)

                }
                "stopForegroundService" -> {
                    Log.e("TAG", "Stopping ScreenShare foreground service")
                    val intent = Intent(this@MainActivity, ScreenShareService::class.java)
                    stopService(intent)
                    result.success(true)
                }
                "isCallFromKilledState" -> {
                    Log.e("TAG", "configureFlutterEngine: isCallFromKilledState")
                    // Call data that the application object stored when a call was accepted while
                    // the app was not running. It is forwarded only if the accepted flag is set.
                    val callDataFromKilledState = MyApplication.app?.callData
                    Log.e("TAG", "configureFlutterEngine: $callDataFromKilledState")
                    if (MyApplication.app?.isCallAcceptedFromKilledState() == true) {
                        // A meeting is forwarded as "handleMeetingAction" and any other call as
                        // "handleCallAction".
                        if (MyApplication.app?.isMeeting() == true) {
                            MyApplication.app?.mainChannel?.invokeMethod(
                                "handleMeetingAction",
                                callDataFromKilledState
                            )
                        } else {
                            MyApplication.app?.mainChannel?.invokeMethod(
                                "handleCallAction",
                                callDataFromKilledState
                            )
                        }
                        // The stored data and flags are reset after forwarding, so a later query
                        // from Dart does not replay the same call.
                        MyApplication.app?.callData = mutableMapOf()
                        MyApplication.app?.setCallAcceptedFromKilledState(false)
                        MyApplication.app?.setMeeting(false)
                    }
                }
                "callEnded" -> {
                    // The "inCall" flag in the "call" preferences is cleared here, and then
                    // CallService is stopped if it is running.
                    val prefs = getSharedPreferences("call", MODE_PRIVATE)
                    val editor = prefs.edit()
                    editor.putBoolean("inCall", false)
                    editor.apply()
                    endCall()
                }
                "outgoingCallInitiated" -> {
                    val prefs = getSharedPreferences("call", MODE_PRIVATE)
                    val editor = prefs.edit()
                    // Marks the device as busy with an outgoing call. "callEnded",
                    // "FreeIncomingCall" and "hideIncomingCall" clear the flag again.
                    editor.putBoolean("inCall", true)
                    editor.apply()
                }
                "FreeIncomingCall" -> {
                    val prefs = getSharedPreferences("call", MODE_PRIVATE)
                    val editor = prefs.edit()
                    editor.putBoolean("inCall", false)
                    editor.apply()
                }
                "userLoginStatus" -> {
                    // A missing argument counts as logged out.
                    val isUserLoggedIn = call.argument<Boolean>("isUserLoggedIn") ?: false
                    val prefs = getSharedPreferences("call", MODE_PRIVATE)
                    val editor = prefs.edit()
                    if (isUserLoggedIn) {
                        editor.putBoolean("isUserLoggedIn", true)
                    } else {
                        editor.putBoolean("isUserLoggedIn", false)
                        // Logging out also clears any pending killed-state call, so it cannot be
                        // delivered to the next session.
                        MyApplication.app?.callData = mutableMapOf()
                        MyApplication.app?.setCallAcceptedFromKilledState(false)
                        MyApplication.app?.setMeeting(false)
                    }
                    editor.apply()
                }
                "hideIncomingCall" -> {
                    // Broadcasts a "CANCELLED" status in the same way hideBroadCast does, and also
                    // clears the "inCall" flag.
                    val callStatusIntent = Intent("updateCallStatus")
                    callStatusIntent.putExtra("CallStatus", "CANCELLED")
                    sendBroadcast(callStatusIntent)
                    val prefs = getSharedPreferences("call", MODE_PRIVATE)
                    val editor = prefs.edit()
                    editor.putBoolean("inCall", false)
                    editor.apply()
                }
            }
        }
        super.configureFlutterEngine(flutterEngine)
        // Stores the engine under the key "axionic-engine" in the process-wide FlutterEngineCache,
        // where other components can look it up.
        FlutterEngineCache.getInstance().put("axionic-engine", flutterEngine)
    }

    /**
     * Routes audio to the earpiece by stopping Bluetooth SCO and turning off both Bluetooth SCO
     * and the speakerphone.
     */
    fun switchToEarpiece(audioManager: AudioManager) {
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager.stopBluetoothSco()
        audioManager.isBluetoothScoOn = false
        audioManager.isSpeakerphoneOn = false
    }

    /**
     * Routes audio to the loudspeaker and tears down any Bluetooth SCO link.
     */
    fun switchToSpeaker(audioManager: AudioManager) {
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager.isSpeakerphoneOn = true
        audioManager.stopBluetoothSco()
        audioManager.isBluetoothScoOn = false
    }

    fun switchToBluetooth(audioManager: AudioManager) {
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        // startBluetoothSco opens the SCO link, and the speakerphone is turned off so audio
        // follows the headset.
        audioManager.startBluetoothSco()
        audioManager.isBluetoothScoOn = true
        audioManager.isSpeakerphoneOn = false
    }

    /**
     * Stops SCO only when it is reported as on, so it is never stopped twice.
     */
    private fun stopBluetoothScoIfNeeded(audioManager: AudioManager) {
        if (audioManager.isBluetoothScoOn) {
            audioManager.stopBluetoothSco()
            audioManager.isBluetoothScoOn = false
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores and then immediately sends any notification data. Unlike onCreate, the engine is
        // already attached here, so delivery does not wait for "isFromNotification".
        checkAndStoreNotificationData(intent)
        sendToFlutterIfReady()
        // Accept, decline and meeting-view actions each cancel notification 1001, stop
        // RingtoneService and report a "state" to Dart as "oneToOneCall".
        if (intent.action == "ACTION_ACCEPT_CALL") {
            Log.e("TAG", "onMessageReceived: Call Accepted")
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(1001)
            val serviceIntent = Intent(applicationContext, RingtoneService::class.java)
            val callerId = intent.getStringExtra("meetingId") ?: ""
            val callFcmToken = intent.getStringExtra("fcmToken") ?: ""
            val payload: MutableMap<String, Any?> =
                mutableMapOf(
                    "state" to "accepted",
                    "meetingId" to callerId,
                    "fcmToken" to callFcmToken,
                    "profile" to ""
                )
            methodChannel.invokeMethod("oneToOneCall", payload)
            applicationContext.stopService(serviceIntent)
        } else if (intent.action == "ACTION_DECLINE_CALL") {
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(1001)
            val serviceIntent = Intent(applicationContext, RingtoneService::class.java)
            val callerId = intent.getStringExtra("meetingId") ?: ""
            val callFcmToken = intent.getStringExtra("fcmToken") ?: ""
            val payload: MutableMap<String, Any?> =
                mutableMapOf("state" to "declined", "meetingId" to callerId, "fcmToken" to callFcmToken)
            methodChannel.invokeMethod("oneToOneCall", payload)
            Log.e("TAG", "onMessageReceived: Call Declined")
            applicationContext.stopService(serviceIntent)
        } else if (intent.action == "ACTION_MEETING_VIEW") {
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(1001)
            val callerId = intent.getStringExtra("meetingId") ?: ""
            val payload: MutableMap<String, Any?> =
                mutableMapOf("state" to "opened", "meetingId" to callerId)
            methodChannel.invokeMethod("oneToOneCall", payload)
            Log.e("TAG", "onMessageReceived: Meeting opened")
            val serviceIntent = Intent(applicationContext, RingtoneService::class.java)
            applicationContext.stopService(serviceIntent)
        }
        // This check runs after the action branches rather than instead of them, so one intent can
        // both report an action and open the incoming-call screen.
        if (intent != null && intent.getBooleanExtra("incomingCallReceived", false)) {
            Log.e("TAG", "onCreate: ${intent.getBooleanExtra("incomingCallReceived", false)}")
            methodChannel.invokeMethod("showIncomingCallScreen", "{}")
            val callerId = intent.getStringExtra("meetingId") ?: ""
            val callerUserName = intent.getStringExtra("userName") ?: ""
            val callerImageUrl = intent.getStringExtra("imageUrl") ?: ""
            val callType = intent.getStringExtra("callType") ?: ""
            val isSIP = intent.getBooleanExtra("isSIP", false)
            val isMeeting = intent.getBooleanExtra("isMeeting", false)
            val activityIntent = Intent(this, IncomingCallActivity::class.java)
            activityIntent.putExtra("userName", callerUserName)
            activityIntent.putExtra("callId", callerId)
            activityIntent.putExtra("imageUrl", callerImageUrl)
            activityIntent.putExtra("callType", callType)
            activityIntent.putExtra("isSIP", isSIP)
            activityIntent.putExtra("isMeeting", isMeeting)
            startActivity(activityIntent)
        }
    }

    private fun checkAndStoreNotificationData(intent: Intent) {
        // Only intents that carry "from_notification" = true are parsed. Anything else leaves both
        // pending maps as they are.
        if (intent.getBooleanExtra("from_notification", false)) {
            val targetScreen = intent.getStringExtra("target_screen") ?: ""
            // A target_screen of "chat" fills the chat map. Every other value, including a missing
            // one, is treated as a meeting notification.
            if (targetScreen == "chat") {
                val chatRoomId = intent.getStringExtra("chatRoomId") ?: ""
                val notificationType = intent.getStringExtra("notification_type") ?: ""
                val message = intent.getStringExtra("message") ?: ""
                val senderName = intent.getStringExtra("senderName") ?: ""
                val senderId = intent.getStringExtra("senderId") ?: ""
                val files = intent.getStringExtra("files") ?: ""
                val title = intent.getStringExtra("title") ?: ""
                Log.e("TAG", "checkAndStoreNotificationData: $notificationType")
                pendingChatNavigationData = mapOf(
                    "chatRoomId" to chatRoomId,
                    "message" to message,
                    "notificationType" to notificationType,
                    "senderName" to senderName,
                    "senderId" to senderId,
                    "files" to files,
                    "title" to title
                )
            } else {
                val targetScreen = intent.getStringExtra("target_screen") ?: ""
                val meetingId = intent.getStringExtra("meeting_id") ?: ""
                val notificationType = intent.getStringExtra("notification_type") ?: ""
                // The comparison ignores case, so "Meeting-Cancelled" sets isCancelled to true and
                // "meeting-updated" sets it to false.
                val isCancelled = notificationType.equals("meeting-cancelled", ignoreCase = true)
                Log.e("TAG", "checkAndStoreNotificationData: ${notificationType}")
                // The callState is always "other-meeting-action" on this path, and only meetingId
                // and isCancelled vary.
                pendingNavigationData = mapOf(
                    "meetingId" to meetingId,
                    "callState" to "other-meeting-action",
                    "isCancelled" to isCancelled
                )
            }
        }
    }

    /**
     * Each pending map is sent on a new MethodChannel built over the current engine's messenger
     * and then nulled. If no engine is attached, the data is dropped without being sent.
     */
    private fun sendToFlutterIfReady() {
        // Handle meeting navigation
        pendingNavigationData?.let { data ->
            getFlutterEngine()?.dartExecutor?.binaryMessenger?.let { messenger ->
                val channel = MethodChannel(messenger, CHANNEL)
                channel.invokeMethod("handleMeetingAction", data)
            }
            pendingNavigationData = null
        }
        // Handle chat navigation
        pendingChatNavigationData?.let { data ->
            getFlutterEngine()?.dartExecutor?.binaryMessenger?.let { messenger ->
                val channel = MethodChannel(messenger, CHANNEL)
                channel.invokeMethod("handleChatAction", data)
            }
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Cancels the chat notification whose id is the hash of "chat_" plus the room id. For
            // room "42" that is "chat_42".hashCode(). A missing room id gives "chat_".
            notificationManager.cancel(("chat_${data["chatRoomId"]}").hashCode())
            pendingChatNavigationData = null
        }
    }


    /**
     * Registers the "call_channel" notification channel at high importance, visible on the lock
     * screen, with sound, vibration and lights all off.
     */
    private fun createCallNotificationChannel(context: Context) {
        val channelId = "call_channel"
        val channelName = "Ongoing Call Notifications"
        val notificationManager =
            context.getSystemService(NotificationManager::class.java)
        val channel =
            NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH
            )
                .apply {
                    description = "Used for ongoing call notifications"
                    lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                    setSound(null, null)
                    enableVibration(false)
                    enableLights(false)
                }
        notificationManager.createNotificationChannel(channel)
    }

    fun startOngoingCall(callName: String, callId: String) {
        try {
            val intent = Intent(this, CallService::class.java).apply {
                putExtra("CALL_NAME", callName)
                putExtra("CALL_ID", callId)
            }
            // Starts CallService as a foreground service with the name and id as extras. Any
            // exception from the start is caught and ignored.
            ContextCompat.startForegroundService(this, intent)
        } catch (e: Exception) {
        }
    }

    fun endCall() {
        try {
            // Stops CallService only when isServiceRunning finds it. Exceptions are swallowed.
            if (isServiceRunning(CallService::class.java)) {
                val intent = Intent(this, CallService::class.java)
                stopService(intent)
            }
        } catch (e: Exception) {
            // Safe fallback
        }
    }

    /**
     * Lists running services with no count limit and matches by fully qualified class name. The
     * result is true as soon as one entry matches.
     */
    private fun isServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.getRunningServices(Int.MAX_VALUE)
            .any { it.service.className == serviceClass.name }
    }

    /**
     * Called when Dart sends "isFromNotification". This is the point where notification data
     * stored during onCreate can first be delivered.
     */
    fun onFlutterReady() {
        sendToFlutterIfReady()
    }

    override fun onDestroy() {
        // Close one-to-one call state while the engine is still attached
        methodChannel.invokeMethod(
            "oneToOneCall", mapOf(
                "state" to "leave",
                "meetingId" to "",
                "fcmToken" to "",
                "profile" to ""
            )
        )
        // Unregister all broadcast receivers
        unregisterReceiver(callStatusBroadcast)
        // Each receiver registered in onCreate is unregistered exactly once. Unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(hideBroadCast)
        unregisterReceiver(incomingCallBroadcast)
        unregisterReceiver(updateCallStatusBroadcast)
        unregisterReceiver(updateMissedCallBroadCast)
        // The base class runs last, after the channel call and the unregistering above.
        super.onDestroy()
    }
}
