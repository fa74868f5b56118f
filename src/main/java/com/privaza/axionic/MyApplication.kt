package com.privaza.axionic

import android.app.Application
import android.media.RingtoneManager
import android.net.Uri

import io.flutter.plugin.common.MethodChannel

/**
 * Holds state shared with IncomingCallActivity. app stays null until onCreate runs, and only this
 * class can set it.
 */
class MyApplication : Application() {
    private val ringtone: Uri? = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
    private val ringtoneManager by lazy { RingtoneManager.getRingtone(this, ringtone) }
    private var isCallAcceptedFromKilledState = false
    private var isMeeting = false

    /**
     * Starts empty; IncomingCallActivity replaces it with the map from the last accept or decline.
     */
    var callData: Map<String, Any> = mutableMapOf()

    override fun onCreate() {
        app = this
        super.onCreate()
    }

    fun playRingtone() {
        ringtoneManager.play()
    }

    fun stopTone() {
        ringtoneManager.stop()
    }

    companion object {
        var app: MyApplication? = null
            private set // Make the setter private to control access
    }

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var mainChannel: MethodChannel


    fun isCallAcceptedFromKilledState(): Boolean {
        return isCallAcceptedFromKilledState
    }
    fun isMeeting(): Boolean{
        return isMeeting
    }

    fun setCallAcceptedFromKilledState(isAccepted: Boolean) {
        this.isCallAcceptedFromKilledState = isAccepted
    }
    fun setMeeting(isMeeting: Boolean){
        this.isMeeting = isMeeting
    }


}
