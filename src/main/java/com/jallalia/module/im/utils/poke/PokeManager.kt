package com.jallalia.module.im.utils.poke

import com.jallalia.utlis.SPUtils

/**
 * Pokes: when the user last opened the poke messages (PokeMessageActivity), kept per user.
 */
object PokeManager {

    private const val SP_POKE_TIME = "im_poke_time"

    /** Keeps time (ms) as the moment user userId last looked at the poke messages. */
    fun savePokeTime(userId: Long, time: Long) {
        SPUtils.put(SP_POKE_TIME, userId.toString(), time)
    }
}
