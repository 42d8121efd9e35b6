package com.jallalia.lib.im.utils

import com.google.gson.JsonParser
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMElemType

/**
 * The text bodies (TextNew, At, ReplyNew) are stored as JSON with isDown, whether this device has
 * loaded the whole of a long text; that stays on the device.
 */
class MessageTextManager private constructor() {

    fun isChangeContentType(type: IMElemType): Boolean =
        type == IMElemType.TextNew || type == IMElemType.At || type == IMElemType.ReplyNew

    /**
     * The body of msg as it is sent: without isDown. A body that is not a JSON object goes as it is.
     */
    fun changeTextContent(msg: IMBeanMessage): String {
        val json = try {
            JsonParser.parseString(msg.msg)
        } catch (e: Exception) {
            null
        }
        if (json == null || !json.isJsonObject) return msg.msg
        json.asJsonObject.remove("isDown")
        return json.toString()
    }

    /**
     * The text of a text body (TextNew, At, ReplyNew): its content, null when it has none; any
     * other body as it is.
     */
    fun getContentAll(type: IMElemType, msg: String): String? {
        if (!isChangeContentType(type)) return msg
        val json = try {
            JsonParser.parseString(msg)
        } catch (e: Exception) {
            null
        }
        if (json == null || !json.isJsonObject) return msg
        return json.asJsonObject.get("content")?.takeIf { it.isJsonPrimitive }?.asString
    }

    companion object {
        private val instance = lazy { MessageTextManager() }

        @JvmStatic
        fun getInstance() = instance.value
    }
}
