package com.jallalia.module.im.ui.chat

import com.jallalia.module.im.model.BaseMessage

/**
 * A group member's avatar long-pressed in the chat (row position, its message): the member is
 * mentioned (@) in the text being typed.
 */
class ChatAitMemeber(val position: Int, val msg: BaseMessage)
