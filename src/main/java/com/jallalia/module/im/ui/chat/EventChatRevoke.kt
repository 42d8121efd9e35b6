package com.jallalia.module.im.ui.chat

import com.jallalia.im.basic.bean.SystemMsg

/**
 * The user tapped "re-edit" on the withdrawn message stored as dbId; revoke is its notice.
 */
class EventChatRevoke(val dbId: Long, val revoke: SystemMsg.systemRevoke)
