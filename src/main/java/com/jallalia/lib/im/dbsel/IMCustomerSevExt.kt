/*
 * Wraps CustomerSevDBManager for the customer-service chat with the KefuAccount.officalId account.
 * It adds a conversation refresh, a callback form and coroutine forms of the parent's queries.
 * Async readers run the parent query inside mLaunch(MDefault) and await it. Deleting a message by
 * db id also removes its cached video file, while the resend path removes only the row.
 */
package com.jallalia.lib.im.dbsel

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.db.mgr.CustomerSevDBManager
import com.jallalia.lib.framework.extend.MDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.lib.utlis.cache.SDCacheHelper
import com.jallalia.utlis.FileUtils

class IMCustomerSevExt : CustomerSevDBManager() {

    /**
     * Each null argument is passed on unchanged to updateMsgSendStatus. After the write, the
     * customer-service conversation's last message is saved again unless updateConversation is
     * false. The row is then read back, so the caller gets the stored values.
     */
    fun updateMessageInfo(
        dbId: Long,
        status: SendStatus? = null,
        time: Long? = null,
        msg: String? = null,
        contentType: IMElemType? = null,
        serverId: Long? = null,
        msgChildType: IMElemType? = null,
        extra: String? = null,
        readStatus: Int? = null,
        updateConversation: Boolean = true,
        contactId: Long? = null
    ): IMBeanMessage {
        super.updateMsgSendStatus(dbId, status, time, msg, contentType, serverId, msgChildType, extra, readStatus, contactId)
        if (updateConversation) {
            IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(
                KefuAccount.officalId,
                IMConversationType.CustomerSev
            )
        }
        return super.getMessageByDbId(dbId)
    }

    /** A customer-service agent as the chat shows them. */
    class SevMan(val icon: String, val name: String)

    /**
     * The agent who wrote as contactId, from the stored contacts; null when they are not stored.
     */
    fun getSevMan(contactId: Long): SevMan? =
        IMManagerExt.getInstance().getFriendsManager().getFriend(contactId)?.let { SevMan(it.usericon, it.nickname) }

    /**
     * The query runs on the calling thread, and onSuccess is called synchronously with its result;
     * no failure callback is ever made.
     */
    fun getMessage(time: Long?, callBack: IMDataCallBack<List<IMBeanMessage>>) {
        callBack.onSuccess(super.getMessage(time))
    }

    fun getMessage(dbId: Long): IMBeanMessage {
        return super.getMessageByDbId(dbId)
    }

    /**
     * With the defaults, this marks the customer-service conversation as read.
     */
    fun updateMsgRead(id: Long = KefuAccount.officalId, type: IMConversationType = IMConversationType.CustomerSev) {
        super.updateMsgUnReadStatus(id, type)
    }

    val lastMsgByUnRead: IMBeanMessage?
        get() = super.getLastUnReadMsg()


    suspend fun getMessageByTimeAfterAsync(time: Long?) = mLaunch(MDefault) {
        return@mLaunch super.getMessageByTimeAfter(time)
    }.await()

    /**
     * Deletes the row only when it exists and leaves any cached file in place, unlike
     * delMsgByDbId.
     */
    fun delMsgByDbIdWithResend(dbId: Long) {
        val beanMessage = super.getMessageByDbId(dbId)
        if (beanMessage != null) {
            super.delMsgByDbIdWithFalse(dbId)
        }
    }

    /**
     * Loads the row first because delFile needs its contentType and JSON body before the row is
     * removed.
     */
    fun delMsgByDbId(dbId: Long) {
        val beanMessage = super.getMessageByDbId(dbId)
        if (beanMessage != null) {
            //删除文件
            delFile(beanMessage)
            super.delMsgByDbIdWithFalse(dbId)
        }
    }

    /**
     * Only video messages have a file removed; every other type does nothing. The body is parsed
     * as MsgVideo JSON, and the file name taken from videoPath is joined to the SD cache video
     * directory with a slash.
     */
    private fun delFile(msg: IMBeanMessage) {
        when (msg.contentType) {
            IMElemType.Video -> {
                val beanVideo = if (TextUtils.isEmpty(msg.msg)) {
                    null
                } else {
                    // A malformed JSON body prints its stack trace and counts as no video, so the
                    // delete carries on.
                    try {
                        JsonUtils.defaultGson.fromJson(msg.msg, MsgVideo::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                val fileName = FileUtils.getFileName(beanVideo?.videoPath)
                LogUtil.e(fileName)
                FileUtils.deleteFile(SDCacheHelper.getInstance().videoPath + "/" + fileName)
            }
            else -> {}
        }
    }

    /**
     * 获取指定时间之后的数据
     */
    suspend fun getAllMessageAfterTimeAsync(time: Long) = mLaunch(MDefault) {
        return@mLaunch super.getAllMessageAfterTime(time)
    }.await()

    /**
     * ID 范围获取
     */
    suspend fun getMsgByIdScopeAsync(dbIdStart: Long, dbIdEnd: Long) = mLaunch(MDefault) {
        return@mLaunch super.getMsgByIdScope(dbIdStart, dbIdEnd)
    }.await()
}
