package com.jallalia.lib.api.arouter.provider

/**
 * What the rest of the app asks of the IM module around calls.
 */
interface IIMProvider {

    /** Readies the IM side of a call (its signals) before a call is placed. */
    fun initRtcCall()
}
