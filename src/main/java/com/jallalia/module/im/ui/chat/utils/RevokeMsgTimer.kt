package com.jallalia.module.im.ui.chat.utils

/**
 * How long a withdrawn message can still be edited again.
 */
object RevokeMsgTimer {
    /** Milliseconds from the withdrawal (server time) during which "re-edit" is offered. */
    const val REVOKE_EDIT_MAX_TIME = 5 * 60 * 1000L
}
