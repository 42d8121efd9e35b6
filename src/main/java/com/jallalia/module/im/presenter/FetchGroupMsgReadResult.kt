/*
 * Fetches server read counts for a group chat's message ids, stores them locally, copies read and
 * total counts onto the matching messages, and can post an event for the UI. A failed request is
 * logged and gives no counts, so the messages come back unchanged.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.im.bean.BeanGroupMsgReadCount
import com.jallalia.lib.im.bean.EventGroupMsgReadStatusMark
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.GroupMsgReadStatusApi
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.module.im.model.BaseMessage
import com.tencent.mars.xlog.Mloger

/**
 * 获取群聊消息阅读数量
 * @param chatId 当前聊天ID
 * @param ids 群聊消息ID列表
 * @param messages 群聊消息列表
 * @param isFromUI 是否通知UI
 * @param type 会话类型
 * @return 群聊消息列表
 */
internal suspend fun fetchGroupMsgReadResult(
    chatId: Long,
    ids: List<Long>,
    messages: List<BaseMessage>,
    isFromUI: Boolean,
    type: IMConversationType
): List<BaseMessage> {
    var result = messages
   // An exception or a null response both become an empty list, which skips every update below.
   val nn: List<BeanGroupMsgReadCount> = try {
        GroupMsgReadStatusApi.getMsgsReadCount(chatId, ids)
    } catch (e: Exception) {
        Mloger.d("getMsgsReadCount e:$e")
        arrayListOf()
    } ?: arrayListOf()
    //k v 数组
   if (nn.isNotEmpty()) {
       // Counts are keyed by messageId and matched against each message's serverId; if two counts
       // share an id, the later one wins.
       val readCountMap = nn.associateBy { it.messageId }
       IMManagerExt.getInstance().messageManager.updateGroupMessageReadCount(chatId, nn)
       Mloger.d("[EventGroupMsgReadStatusMark]getMsgsReadCount[result]$nn")
       //通知UI
       val updateCounts = mutableListOf<BeanGroupMsgReadCount>()
       // The same message objects are changed in place and returned, so anyone holding the input
       // list sees the new counts too.
       result = messages.map {
           val number = readCountMap[it.serverId]
           if (null != number) {
               // For example, read 2 on a message not yet marked as read differs here, so that
               // count is queued.
               if (it.message?.isGroupMsgBeenRead != (number.read > 0)) {
                   updateCounts.add(number)
               }
               it.message?.readCount = number.read
               it.message?.totalUserCount = number.total
           }
           it
       }.toMutableList()
       Mloger.d("[EventGroupMsgReadStatusMark]getMsgsReadCount [isFromUI]$isFromUI [updateCounts]$updateCounts")
       if (isFromUI && updateCounts.isNotEmpty()) {
           // The event carries every fetched count, not only the changed ones.
           EventBusUtils.post(EventGroupMsgReadStatusMark(chatId, type, nn))
       }
   }
    return result
}
