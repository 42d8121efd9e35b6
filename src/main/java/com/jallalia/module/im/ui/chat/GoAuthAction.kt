/*
 * Used as a no-argument callback that only closes the chat screen.
 */
package com.jallalia.module.im.ui.chat

class GoAuthAction(private val activity: ChatActivity) : () -> Unit {

    override fun invoke() {
        activity.finish()
    }
}
