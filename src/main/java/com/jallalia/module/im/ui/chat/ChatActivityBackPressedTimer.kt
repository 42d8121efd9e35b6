/*
 * Asks the presenter to run its timed message clearing, but only when fewer than two ChatActivity
 * instances are open.
 */
package com.jallalia.module.im.ui.chat

import com.jallalia.lib.app.AppManager

internal class ChatActivityBackPressedTimer(
    private val activity: ChatActivity,
) {

    fun run() {
        if (AppManager.instance.findActivityCount(ChatActivity::class.java) < 2) {
            activity.presenter.autoTimerClearMsg()
        }
    }
}
