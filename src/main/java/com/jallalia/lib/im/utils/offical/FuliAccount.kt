package com.jallalia.lib.im.utils.offical

import com.jallalia.lib.im.R
import com.jallalia.utlis.Utils

/**
 * The welfare account: the app's offers come to the user as its messages.
 */
object FuliAccount {
    const val officalId = 10004L

    fun getOfficalId() = officalId

    /** The account's name in the app's language. */
    fun officalName(): String = Utils.getContext().getString(R.string.im_official_fuli)
}
