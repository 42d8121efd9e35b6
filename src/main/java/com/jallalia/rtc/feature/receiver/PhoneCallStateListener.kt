package com.jallalia.rtc.feature.receiver

/**
 * Hears the phone's own calls: one rings, the phone goes idle again, or one is being dialled
 * (or answered).
 */
interface PhoneCallStateListener {
    fun onRing()

    fun onIdle()

    fun onDialing()
}
