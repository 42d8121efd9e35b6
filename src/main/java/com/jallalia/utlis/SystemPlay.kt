package com.jallalia.utlis

import android.content.Context
import android.media.AudioManager
import android.media.RingtoneManager
import android.media.ToneGenerator
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

/**
 * The sounds and the buzz of a new message: the system's notification sound, a short tone for a
 * message of the chat on screen, and a vibration.
 */
object SystemPlay {

    private val toneGenerator by lazy { ToneGenerator(AudioManager.STREAM_NOTIFICATION, 60) }

    @JvmStatic
    fun playVoice() {
        RingtoneManager.getRingtone(Utils.getContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))?.play()
    }

    @JvmStatic
    fun playXiu() {
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 120)
    }

    @JvmStatic
    fun playVibrate() {
        val vibrator = Utils.getContext().getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(300)
        }
    }
}
