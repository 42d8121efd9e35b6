package com.jallalia.im.group_assistant.utils

import com.google.gson.JsonParser
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.group_assistant.bean.BeanGSMessage
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.UpLoadClient
import com.jallalia.module.user.viewmodel.massTask
import java.io.File

/**
 * Sends a group send: a picture, voice or video file is uploaded first and its address put in the
 * message; then the server sends it to each receiver ("/mass/send") and keeps it as a record. The
 * callback hears 200 while it is being sent, then 201 with the record, or the error's code and text.
 */
class GroupSendManager private constructor() {

    class Result(val code: Int, val data: BeanGSMessage?, val msg: String)

    fun uploadMessage(message: BeanGSMessage, back: (Result) -> Unit) {
        val content = JsonParser.parseString(message.content).asJsonObject
        val key = when (message.elemType) {
            IMElemType.ImageNew.type -> "url"
            IMElemType.VoiceNew.type -> "path"
            IMElemType.Video.type -> "videoPath"
            else -> null
        }
        val path = key?.let { content.get(it)?.asString }
        if (path == null || !File(path).exists()) {
            send(message, back)
            return
        }
        val type = when (message.elemType) {
            IMElemType.ImageNew.type -> UpEnum.CHATIMG
            IMElemType.VoiceNew.type -> UpEnum.CHATVOICE
            else -> UpEnum.CHATVIDEO
        }
        UpLoadClient.with().asUpEnum(type).path(path).name(File(path).name)
            .suss { res ->
                content.addProperty(key, res.url)
                message.content = content.toString()
                send(message, back)
            }
            .fail { back(Result(-1, null, it)) }
            .start()
    }

    private fun send(message: BeanGSMessage, back: (Result) -> Unit) {
        back(Result(200, null, ""))
        val param = mapOf("content" to message.content, "elem_type" to message.elemType, "ids" to message.receiverList, "names" to message.receiverNames)
        massTask("send", param, { data ->
            back(Result(201, data?.let { JsonUtils.defaultGson.fromJson(it, BeanGSMessage::class.java) }, ""))
        }, { code, msg -> back(Result(code, null, msg)) })
    }

    companion object {
        @JvmField
        val instance = GroupSendManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
