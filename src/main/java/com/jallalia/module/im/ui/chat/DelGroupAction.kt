/*
 * Deletes the group with the chat's id through the group manager, then closes the chat screen.
 */
package com.jallalia.module.im.ui.chat

import com.jallalia.lib.im.IMGroupManager

class DelGroupAction(private val activity: ChatActivity) : (() -> Unit) {

    override fun invoke() {
        IMGroupManager.getInstance().delGroupById(activity.identify!!)
        activity.finish()
    }
}
