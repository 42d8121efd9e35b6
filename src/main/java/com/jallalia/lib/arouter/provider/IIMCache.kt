package com.jallalia.lib.arouter.provider

/**
 * The IM module's services that other modules call.
 */
interface IIMCache {

    /**
     * Re-applies the language to IM's cached texts; true when the caller should wait before restarting.
     */
    fun updateLanguage(): Boolean

    /**
     * Loads the IM's feature switches from the server.
     */
    fun getConfigSwitch()
}
