package com.jallalia.module.im.http

import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.http.sendBase64Task
import com.jallalia.lib.im.bean.BeanTimedMessage

/**
 * 长连接接口: 群定时消息 (a group's timed messages). The callbacks are answered on the main thread.
 */
object TimedMessageApi {

    /** The group's timed messages, the next to go out first. */
    fun timedList(groupId: Long): SocketDataBack<List<BeanTimedMessage>> =
        sendBase64Task("/group/timed/list", hashMapOf("group_id" to groupId),
            object : TypeToken<List<BeanTimedMessage>>() {}.type, true)

    /** Sets message to go out at sendTime; taskId of a message set before changes that one (0 adds). */
    fun timedSave(groupId: Long, taskId: Long, sendTime: Long, message: BeanTimedMessage.Message): SocketDataBack<JsonElement> =
        sendBase64Task("/group/timed/save", hashMapOf("group_id" to groupId, "task_id" to taskId, "send_time" to sendTime,
            "message" to message), JsonElement::class.java, true)

    /** Deletes the timed messages taskIds. */
    fun timedDelete(groupId: Long, taskIds: List<Long>): SocketDataBack<JsonElement> =
        sendBase64Task("/group/timed/delete", hashMapOf("group_id" to groupId, "task_ids" to taskIds),
            JsonElement::class.java, true)
}
