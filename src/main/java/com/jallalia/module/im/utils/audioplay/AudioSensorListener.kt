/*
 * The player registers this while a voice plays and unregisters it when playback ends. Each sensor
 * reading switches the audio route.
 */
package com.jallalia.module.im.utils.audioplay

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager

/**
 * While a voice plays: held to the ear (the proximity sensor covered) it goes to the earpiece,
 * away from the ear to the speaker.
 */
class AudioSensorListener(context: Context) : SensorEventListener {

    /**
     * Any of these may be null; with no proximity sensor, register does nothing and audio stays as
     * it is.
     */
    private val sensorManager = context.applicationContext.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private val audioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    private val sensor: Sensor? = sensorManager?.getDefaultSensor(Sensor.TYPE_PROXIMITY)

    fun register() {
        sensor ?: return
        sensorManager?.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    fun unregister() {
        sensorManager?.unregisterListener(this)
        // Unregistering always puts audio back to normal mode on the speaker, even if the sensor
        // never fired.
        toSpeaker()
    }

    override fun onSensorChanged(event: SensorEvent) {
        // A reading below the sensor's maximum range counts as near; with range 5, a value of 0
        // goes to the earpiece and 5 to the speaker.
        val near = event.values.isNotEmpty() && event.values[0] < (sensor?.maximumRange ?: 0f)
        if (near) toEarpiece() else toSpeaker()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    private fun toEarpiece() {
        audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager?.isSpeakerphoneOn = false
    }

    private fun toSpeaker() {
        audioManager?.mode = AudioManager.MODE_NORMAL
        audioManager?.isSpeakerphoneOn = true
    }
}
