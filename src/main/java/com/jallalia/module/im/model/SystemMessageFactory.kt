package com.jallalia.module.im.model

import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.im.utils.JsonUtils

/**
 * Builds the outgoing system messages the chat sends on its own: each result's message is an
 * IMBeanMessage of contentType System, marked as self and stamped with server time, whose msg is
 * the systemInfo wrapper of the given type.
 */
object SystemMessageFactory {

    /**
     * "I have seen your whisper": carries the serverId of the whisper that was opened.
     */
    @JvmStatic
    fun newWhisperLook(serverId: String): SystemMessage {
        return SystemMessage(serverId, IMSystemType.WhisperLook)
    }

    /**
     * Screenshot punishment: asks to clear the chat history, carrying the time of the screenshot
     * ask it answers.
     */
    @JvmStatic
    fun newScreenshotPunish(delete: SystemMsg.ScreenshotDelete): SystemMessage {
        return SystemMessage(JsonUtils.getJsonStr(delete), IMSystemType.ScreenshotPunish)
    }

    /**
     * "My nickname in this group changed": carries the new nickname.
     */
    @JvmStatic
    fun newChangeGroupNick(nickname: String): SystemMessage {
        return SystemMessage(nickname, IMSystemType.ChangeGroupNick)
    }
}
