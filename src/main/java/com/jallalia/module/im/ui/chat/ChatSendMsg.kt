package com.jallalia.module.im.ui.chat

import com.jallalia.im.basic.bean.IMBeanMessage

/**
 * A message built outside the chat screen (a notice, a greeting) that the chat screen stores,
 * shows and sends in its conversation.
 */
class ChatSendMsg(val msg: IMBeanMessage)
