package com.jallalia.utlis

object TimeUtils {

    /**
     * The server's clock. Nothing in the app reports a server time, so it follows the device clock.
     */
    @JvmStatic
    fun getServerMillis(): Long = System.currentTimeMillis()
}
