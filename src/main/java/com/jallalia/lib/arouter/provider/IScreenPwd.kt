package com.jallalia.lib.arouter.provider

/**
 * The screen lock's settings, as other modules change them.
 */
interface IScreenPwd {

    /**
     * Turns off unlocking by fingerprint and the sign-out after wrong passwords (VIP features).
     */
    fun clearFingerprintAndAutoLogout()
}
