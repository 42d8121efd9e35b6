package com.jallalia.im.group_assistant.adapter.msg

import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.group_assistant.bean.BeanGSMessage

/**
 * The list row of a group-send record, by its message kind.
 */
object GSFactory {

    @JvmStatic
    fun from(message: BeanGSMessage): GSBaseMessage = when (message.elemType) {
        IMElemType.VoiceNew.type -> GSVoiceMessage(message)
        else -> GSTextMessage(message)
    }
}
