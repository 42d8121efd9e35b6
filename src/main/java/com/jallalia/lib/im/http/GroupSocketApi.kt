package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.http.sendBase64Task

/**
 * 长连接接口: 群组. The callbacks are answered on the main thread.
 */
object GroupSocketApi {

    /** The group groupId as the server holds it, with this user's place in it. */
    fun getGroupInfo(groupId: Long): SocketDataBack<IMBeanGroup> =
        sendBase64Task("/group/info", hashMapOf("group_id" to groupId), IMBeanGroup::class.java, true)

    /** Joins group groupId (by its QR code); the reply is the group with this user in it. */
    fun joinGroup(groupId: Long): SocketDataBack<IMBeanGroup> =
        sendBase64Task("/group/join", hashMapOf("group_id" to groupId), IMBeanGroup::class.java, true)

    /** Sets this user's nickname in group groupId; the reply has no data. */
    fun modifyGroupRemark(groupId: Long, remark: String): SocketDataBack<JsonElement> =
        sendBase64Task("/group/member/remark", hashMapOf("group_id" to groupId, "remark" to remark), JsonElement::class.java, true)
}
