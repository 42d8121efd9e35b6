package com.jallalia.rtc.feature.utils

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * Listens to the proximity sensor for a call screen: the listener hears true when the phone is
 * at the ear (the screen should go dark), false when it is away again.
 */
class RtcSensorListener(activity: Activity) : SensorEventListener {
    private val mSensorManager = activity.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private var mSensor: Sensor? = null
    private var mListener: ((Boolean) -> Unit)? = null
    private var mListening = false

    fun init() {
        mSensor = mSensorManager?.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        startSensorListener()
    }

    fun setOnSensorChangeListener(listener: (Boolean) -> Unit) {
        mListener = listener
    }

    fun startSensorListener() {
        val sensor = mSensor ?: return
        if (mListening) return
        mListening = mSensorManager?.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL) == true
    }

    fun onPause() {
        if (!mListening) return
        mSensorManager?.unregisterListener(this)
        mListening = false
    }

    fun onResume() = startSensorListener()

    fun onDestroy() {
        onPause()
        mListener = null
    }

    override fun onSensorChanged(event: SensorEvent) {
        val sensor = mSensor ?: return
        val distance = event.values.firstOrNull() ?: return
        mListener?.invoke(distance < sensor.maximumRange)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
