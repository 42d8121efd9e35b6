package com.jallalia.rtc.feature.utils

import android.content.Context
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.media.ToneGenerator
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.view.KeyEvent

/**
 * The sounds of a call: the callee's ringtone (or vibration when the phone is on vibrate), the
 * caller's ring-back tone, and the short tone at the end.
 */
object RingtoneUtils {
    private var mRingtone: Ringtone? = null
    private var mToneGenerator: ToneGenerator? = null
    private var mVibrator: Vibrator? = null
    private val mHandler = Handler(Looper.getMainLooper())
    private val mRingBack = object : Runnable {
        override fun run() {
            mToneGenerator?.startTone(ToneGenerator.TONE_SUP_RINGTONE, 1000)
            mHandler.postDelayed(this, 4000L)
        }
    }

    val isRinging: Boolean get() = mRingtone != null || mToneGenerator != null || mVibrator != null

    /**
     * Starts ringing; true when it is heard, false when the phone is silent or only vibrates.
     */
    fun startRing(context: Context, isCaller: Boolean): Boolean {
        stopRing()
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return try {
            if (isCaller) {
                mToneGenerator = ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80)
                mHandler.post(mRingBack)
                true
            } else when (audio.ringerMode) {
                AudioManager.RINGER_MODE_NORMAL -> {
                    val uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE)
                        ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
                    mRingtone = RingtoneManager.getRingtone(context, uri)?.apply {
                        isLooping = true
                        play()
                    }
                    true
                }
                AudioManager.RINGER_MODE_VIBRATE -> {
                    @Suppress("DEPRECATION")
                    mVibrator = (context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.apply {
                        vibrate(longArrayOf(0, 1000, 1000), 0)
                    }
                    false
                }
                else -> false
            }
        } catch (e: RuntimeException) {
            false
        }
    }

    fun stopRing() {
        mHandler.removeCallbacks(mRingBack)
        mToneGenerator?.release()
        mToneGenerator = null
        mRingtone?.stop()
        mRingtone = null
        mVibrator?.cancel()
        mVibrator = null
    }

    /** The short tone at the end of a call. */
    fun playInstantRing(context: Context) {
        try {
            ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80).apply {
                startTone(ToneGenerator.TONE_PROP_ACK, 300)
                mHandler.postDelayed({ release() }, 500L)
            }
        } catch (e: RuntimeException) {
        }
    }

    /**
     * A volume key while ringing silences the ring (and is used up); false for any other key.
     */
    fun volumeProxy(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) return false
        if (!isRinging) return false
        stopRing()
        return true
    }
}
