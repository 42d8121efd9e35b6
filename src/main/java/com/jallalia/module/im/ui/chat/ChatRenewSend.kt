package com.jallalia.module.im.ui.chat

import com.jallalia.im.basic.bean.IMBeanMessage

/**
 * The user asked to send msg again after it failed; the chat screen resends it.
 */
class ChatRenewSend(val msg: IMBeanMessage)
