package com.jallalia.lib.im.utils

import com.blankj.utilcode.util.StringUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jallalia.im.basic.constants.IMConstant
import com.jallalia.im.basic.event.EventChatRefreshData
import com.jallalia.lib.down.file.FileDownloadUtils
import com.jallalia.lib.im.R
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.GzipUtil
import com.jallalia.utlis.ToastUtil
import java.io.File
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

    /**
     * Whether msg is a long text: a text body whose whole text is kept on the server (bigUrl).
     */
    fun checkMsgTextIsLength(msg: IMBeanMessage?): Boolean {
        msg ?: return false
        val json = bodyOf(msg) ?: return false
        return json.get("bigUrl")?.takeIf { it.isJsonPrimitive }?.asString.isNullOrEmpty().not()
    }

    /**
     * Loads the whole of a long text (gzip on the server, kept at SDCacheHelper's
     * getSaveBitTextPathToAll), writes it into the body with isDown, stores it and has the chat
     * draw the message again.
     */
    fun updateContentToAll(msg: IMBeanMessage?) {
        msg ?: return
        val json = bodyOf(msg) ?: return
        val bigUrl = json.get("bigUrl")?.takeIf { it.isJsonPrimitive }?.asString
        if (bigUrl.isNullOrEmpty()) return
        val target = File(SDCacheHelper.getInstance().getSaveBitTextPathToAll(FileUtils.getFileNameNoExtension(bigUrl)))
        FileDownloadUtils.getInstance().downFile(bigUrl, target, { file ->
            json.addProperty(contentKey(msg.contentType), changeTextRN(GzipUtil.uncompress(file.readText())))
            json.addProperty("isDown", true)
            msg.msg = json.toString()
            IMManagerExt.getInstance().messageManager.updateMessageInfo(msg.dbId, msg = msg.msg)
            EventBusUtils.post(EventChatRefreshData(msg))
        }, {
            ToastUtil.showShort(StringUtils.getString(R.string.txt_net_error))
        })
    }

    /**
     * Line breaks as the text views show them: "\r\n" and "\r" become "\n".
     */
    fun changeTextRN(text: String?): String = (text ?: "").replace("\r\n", "\n").replace('\r', '\n')

    /** Whether the text of body (a text body's content, or body itself) is longer than a message carries. */
    fun checkMsgMaxLength(body: String): Boolean = textOf(body).length > IMConstant.SEND_MSG_MAX

    /** Whether the text body already names its whole text on the server (bigUrl). */
    fun checkMsgBigUpload(body: String): Boolean =
        jsonOf(body)?.get("bigUrl")?.takeIf { it.isJsonPrimitive }?.asString.isNullOrEmpty().not()

    /** Marks the whole of msg's text as on this device (isDown). */
    fun changeTextDownStatus(msg: IMBeanMessage) {
        val json = jsonOf(msg.msg) ?: return
        json.addProperty("isDown", true)
        msg.msg = json.toString()
    }

    /** The whole of msg's text as the server keeps it: gzip, as updateContentToAll reads it. */
    fun getNeedUploadMsg(msg: IMBeanMessage): String? = GzipUtil.compress(textOf(msg.msg))

    /** The whole of msg's text is on the server at url: its body names it (bigUrl), stored. */
    fun saveTxtUploadUrl(msg: IMBeanMessage, url: String) {
        changeTextDownStatus(msg)
        val json = jsonOf(msg.msg) ?: return
        json.addProperty("bigUrl", url)
        msg.msg = json.toString()
        IMManagerExt.getInstance().messageManager.updateMessageInfo(msg.dbId, msg = msg.msg)
    }

    private fun jsonOf(body: String): JsonObject? = try {
        JsonParser.parseString(body).takeIf { it.isJsonObject }?.asJsonObject
    } catch (e: Exception) {
        null
    }

    private fun textOf(body: String): String = jsonOf(body)?.let { json ->
        listOf("content", "replyContent", "rc").firstNotNullOfOrNull { json.get(it)?.takeIf { v -> v.isJsonPrimitive }?.asString }
    } ?: body

    private fun contentKey(type: IMElemType) = when (type) {
        IMElemType.ReplyNew -> "replyContent"
        IMElemType.Reply -> "rc"
        else -> "content"
    }

    private fun bodyOf(msg: IMBeanMessage): JsonObject? {
        if (!isChangeContentType(msg.contentType) && msg.contentType != IMElemType.Reply) return null
        return try {
            JsonParser.parseString(msg.msg).takeIf { it.isJsonObject }?.asJsonObject
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        private val instance = lazy { MessageTextManager() }

        @JvmStatic
        fun getInstance() = instance.value
    }
}
