/*
 * Holds process-wide call state for the incoming-call screen, which reaches it through app. That
 * state covers a singleton reference set in onCreate, the default ringtone, the killed-state and
 * meeting flags, the latest call-details map and the main Flutter channel.
 */
package com.privaza.axionic

import android.app.Application
import android.media.RingtoneManager
import android.net.Uri

import io.flutter.plugin.common.MethodChannel

class MyApplication : Application() {
    private val ringtoneUri: Uri? = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
    /**
     * Created on the first play or stop, not at construction.
     */
    private val ringtone by lazy { RingtoneManager.getRingtone(this, ringtoneUri) }
    private var isCallAcceptedFromKilledState = false
    private var isMeeting = false

    var callData: Map<String, Any> = mutableMapOf()

    override fun onCreate() {
        app = this
        super.onCreate()
    }

    fun playRingtone() {
        ringtone.play()
    }

    fun stopTone() {
        ringtone.stop()
    }

    companion object {
        var app: MyApplication? = null
            private set // Make the setter private to control access
    }

    /**
     * Reading this before anything assigns it throws, so it must be set before any call is
     * reported.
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
