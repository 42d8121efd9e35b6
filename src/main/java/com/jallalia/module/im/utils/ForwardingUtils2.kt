package com.jallalia.module.im.utils

import android.app.Activity

/**
 * The forwarding of the contact lists of type 2: the pick of a group chat, whose messages are
 * those recorded with ForwardingUtils.
 */
class ForwardingUtils2 private constructor() {

    fun goSelectGroupActivity(activity: Activity) = ForwardingUtils.getInstance().goSelectGroupActivity(activity)

    companion object {
        private val instance = ForwardingUtils2()

        @JvmStatic
        fun getInstance() = instance
    }
}
