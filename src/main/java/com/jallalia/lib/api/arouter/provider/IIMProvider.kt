package com.jallalia.lib.api.arouter.provider

import android.widget.TextView

/**
 * What the rest of the app asks of the IM module around calls.
 */
interface IIMProvider {

    /** Readies the IM side of a call (its signals) before a call is placed. */
    fun initRtcCall()

    /** The file address url on the storage host the app reaches now (null: as it is). */
    fun replaceOssDomain(url: String): String?

    /** Marks the name in tv with the owner/manager badge when isSuper, else takes the badge off. */
    fun loadGroupSuperIcon(tv: TextView, isSuper: Boolean)
}
