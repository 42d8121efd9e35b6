/*
 * Holds at most one audio focus request at a time. stopThirdMusicPlayer asks for transient focus
 * as voice communication and speech, and keeps the request only when it is granted.
 * resumeThirdMusicPlayer gives back that same request and forgets it.
 */
package com.jallalia.module.rtcui.service

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager

/**
 * Pauses other apps' music for a call by taking the audio focus, and gives it back afterwards so
 * they resume.
 */
object ThirdMusicService {
    private var mFocusRequest: AudioFocusRequest? = null

    fun stopThirdMusicPlayer(context: Context) {
        // A second stop while focus is held does nothing, so one resume ends any number of stops.
        if (mFocusRequest != null) return
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build()
            ).build()
        // A refused request is not kept, so a later resume has nothing to give back and returns.
        if (audio.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) mFocusRequest = request
    }

    fun resumeThirdMusicPlayer(context: Context) {
        val request = mFocusRequest ?: return
        (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).abandonAudioFocusRequest(request)
        mFocusRequest = null
    }
}
