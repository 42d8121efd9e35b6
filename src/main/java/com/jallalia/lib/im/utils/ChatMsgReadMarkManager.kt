package com.jallalia.lib.im.utils

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.constants.IMConstant
import com.jallalia.lib.extend.subscribeBase
import com.jallalia.lib.im.http.IMApi
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.SPUtils
import com.tencent.mars.xlog.Mloger

/**
 * Read marks of group messages that still have to reach the server, kept per user in SP (group id
 * to the messages' server ids).
 */
class ChatMsgReadMarkManager private constructor() {

    /**
     * Sends the read marks not sent yet (group/batch mark read); the ones the server took are
     * dropped.
     */
    @Synchronized
    fun sendMsgReadStatus() {
        readMarks().forEach { (groupId, msgIds) ->
            IMApi.getInstance().markGroupMsgAllRead(groupId.toLong(), msgIds).subscribeBase({ code, msg, _ ->
                Mloger.e("已读标记发送失败 $groupId $code $msg")
            }) {
                synchronized(this) {
                    val marks = readMarks()
                    marks[groupId]?.removeAll(msgIds)
                    if (marks[groupId].isNullOrEmpty()) marks.remove(groupId)
                    SPUtils.put(IMConstant.SP_IM, key(), JsonUtils.getJsonStr(marks))
                }
            }
        }
    }

    /**
     * A group message from someone else that the user has now seen: its read mark is kept and
     * sent.
     */
    fun markMsgReadStatus(msg: IMBeanMessage?) {
        if (msg == null || msg.isSelf || msg.serverId <= 0 || msg.type != IMConversationType.Group) return
        synchronized(this) {
            // marked this run already: sent, or waiting in SP
            if (!marked.add(msg.serverId)) return
            val marks = readMarks()
            val ids = marks.getOrPut("${msg.chatId}") { mutableListOf() }
            ids.add(msg.serverId)
            SPUtils.put(IMConstant.SP_IM, key(), JsonUtils.getJsonStr(marks))
        }
        sendMsgReadStatus()
    }

    private val marked = HashSet<Long>()

    /**
     * Signing out: the messages marked in this sign-in are forgotten, so the next account marks
     * its own (the marks not sent yet stay in the user's SP).
     */
    @Synchronized
    fun forgetMarked() {
        marked.clear()
    }

    private fun readMarks(): MutableMap<String, MutableList<Long>> =
        JsonUtils.defaultGson.fromJson<MutableMap<String, MutableList<Long>>>(
            SPUtils.get(IMConstant.SP_IM, key(), ""), object : TypeToken<MutableMap<String, MutableList<Long>>>() {}.type
        ) ?: mutableMapOf()

    private fun key() = "read_marks_${UserInfoUtils.getInstance().userId}"

    companion object {
        /**
         * Whether an own single-chat message shows its read icon: once the server has it.
         */
        @JvmStatic
        fun isShowReadIcon(msg: IMBeanMessage?): Boolean =
            msg != null && msg.isSelf && msg.serverId > 0 && msg.sendStatus == SendStatus.sendSuss

        /**
         * Whether an own group message shows who has read it: once the server has it.
         */
        @JvmStatic
        fun isShowGroupReadStatus(msg: IMBeanMessage?): Boolean =
            msg != null && msg.isSelf && msg.serverId > 0 && msg.type == IMConversationType.Group &&
                msg.sendStatus == SendStatus.sendSuss

        private val instance = lazy { ChatMsgReadMarkManager() }

        @JvmStatic
        fun getInstance() = instance.value
    }
}
