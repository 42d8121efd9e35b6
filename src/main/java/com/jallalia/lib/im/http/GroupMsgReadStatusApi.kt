package com.jallalia.lib.im.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.http.sendBase64Task
import com.jallalia.lib.im.bean.BeanGroupMsgReadCount
import com.jallalia.lib.im.bean.BeanGroupMsgReadUser
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 长连接接口: 群消息已读 (who has read the user's group messages).
 */
object GroupMsgReadStatusApi {

    /** The read counts of the group's messages ids (their serverIds); a failure is thrown. */
    suspend fun getMsgsReadCount(groupId: Long, ids: List<Long>): List<BeanGroupMsgReadCount>? =
        suspendCancellableCoroutine { cont ->
            sendBase64Task<List<BeanGroupMsgReadCount>>("/group/msg/read_count", hashMapOf("group_id" to groupId, "msg_ids" to ids),
                object : TypeToken<List<BeanGroupMsgReadCount>>() {}.type)
                .setOnSuss_2 { list, _ -> if (cont.isActive) cont.resume(list) }
                .setOnFail { code, msg, _ -> if (cont.isActive) cont.resumeWithException(IllegalStateException("read count $code $msg")) }
        }

    /** The members who have read the group's message msgId (its serverId). */
    fun getMsgReadUsers(groupId: Long, msgId: Long): SocketDataBack<List<BeanGroupMsgReadUser>> =
        sendBase64Task("/group/msg/read_users", hashMapOf("group_id" to groupId, "msg_id" to msgId),
            object : TypeToken<List<BeanGroupMsgReadUser>>() {}.type, true)
}
