package com.jallalia.module.im.ui.chat

import com.jallalia.lib.app.AppManager
import com.jallalia.module.im.presenter.ChatPresenter

internal class ChatActivityBackPressedTimer(
    private val activity: ChatActivity,
) {

    /**
     * The timed clear runs only when at most one ChatActivity is open.
     */
    fun invokeSuspend() {
        if (AppManager.instance.findActivityCount(ChatActivity::class.java) < 2) {
            (activity.presenter as ChatPresenter).autoTimerClearMsg()
        }
    }
}
