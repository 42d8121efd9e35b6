/*
 * Turns raw IMBeanMessage records into their display model classes and builds a local notice for
 * cleared self-destructing messages. getMessage dispatches on contentType, with several types
 * sharing one model, such as JxWalletRed and CoinsRedNew both becoming RedCoinsMessageNew.
 * Unrecognized types are logged, and their msg is overwritten in place with an update-hint string
 * before being wrapped as NoUpdateTextMessage, so the caller's bean is changed.
 * newGroupMsgAutoClear builds a GroupMsgAutoClear entry stamped with server time and a sendSuss
 * status.
 */
package com.jallalia.module.im.model

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.utlis.TimeUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.customerservice.CSAutoKeyMessage
import com.jallalia.module.im.model.customerservice.CSAutoMessage
import com.jallalia.utlis.Utils

object MessageFactory {
    /**
     * 工厂方法构造消息数据
     *
     * @param message 消息实体
     * @return 消息数据Model
     */
    @JvmStatic
    fun getMessage(message: IMBeanMessage): BaseMessage {
        // Maps contentType to a model class; every branch returns an instance.
        val contentType = message.contentType
        return when (contentType) {
            IMElemType.Text -> TextMessage(message)
            IMElemType.TextNew -> TextMessageNew(message)
            IMElemType.At -> AtTextMessage(message)
            IMElemType.Whisper -> WhisperMessage(message)
            IMElemType.Image -> ImageMessage(message) //图片
            IMElemType.ImageNew -> ImageMessageNew(message) //图片 new
            IMElemType.Video -> VideoMessage(message) //视频
            IMElemType.Voice -> VoiceMessage(message) //语音
            IMElemType.VoiceNew -> VoiceMessage216(message) //语音
            IMElemType.Stamp -> StampTextMessage(message) //文字表情
            IMElemType.Card -> CardMessage(message) //名片
            IMElemType.YunRed -> RedYunMessage(message)
            IMElemType.File -> FileMessage(message)
            IMElemType.Share -> ShareMessage(message)
            IMElemType.Location -> LocationMessage(message)
            IMElemType.MUnion -> MUnionMessage(message) //好东西分享
            IMElemType.Version -> VersionMessage(message)
            IMElemType.System -> SystemMessage(message)
            IMElemType.Reply -> ReplyMessage(message)
            IMElemType.ReplyNew -> ReplyMessageNew(message) //回复文本消息
            IMElemType.FromGroupReply -> ReplyFromGroupMessage(message)
            IMElemType.FriendApply -> FriendApplyMessage(message)
            IMElemType.CoinsRed -> RedCoinsMessage(message)
            // Wallet red packets and the new coin red packets share one model class.
            IMElemType.JxWalletRed -> RedCoinsMessageNew(message)
            IMElemType.CoinsRedNew -> RedCoinsMessageNew(message)
            IMElemType.ALI_PAY_RED -> AliPayRedMessage(message)
            IMElemType.Transfer -> TransferMessage(message) //转账
            // Two transfer types share TransferMessageNew, just as Call and GroupCall share
            // CallMessage below.
            IMElemType.TransferNew, IMElemType.JxWalletTransfer -> TransferMessageNew(message) //转账
            IMElemType.Sticker -> StickerMessage(message) //自定义表情
            IMElemType.Merge -> MergeMessage(message) //聊天记录
            IMElemType.GroupAlbum -> GroupAlbumMessage(message) //群相册
            IMElemType.CSFirstAuto -> CSAutoMessage(message)
            IMElemType.CSFirstAutoKey -> CSAutoKeyMessage(message)
            IMElemType.GroupInvite -> GroupInviteMessage(message) //邀请批复的消息
            IMElemType.Taoukouling -> TaokoulingMessage(message)
            IMElemType.PLACEHOLDER -> PlaceholderMessage(message) //占位符消息
            IMElemType.Call, IMElemType.GroupCall -> CallMessage(message) //语音视频通话
            IMElemType.CallVideo -> CallVideoMessage(message) //语音视频通话
            else -> {
                LogUtil.d("消息无法查看   $message")
                // The hint replaces message.msg on the passed bean itself, so the original payload
                // is gone for any later reader of that object.
                val s = Utils.getContext()!!.getString(R.string.im_version_update_hint)
                message.msg = s
                NoUpdateTextMessage(message)
            }
        }
    }

    /**
     * 群阅后即焚：新消息加入到消息列表，文字描述：阅后即焚消息已清理
     */
    fun newGroupMsgAutoClear(id: Long, type: IMConversationType): IMBeanMessage? {
        // Group conversations get the group-specific cleared text; every other conversation type
        // gets the generic one.
        val messageContent = if (type == IMConversationType.Group) Utils.getContext()!!.getString(R.string.im_group_msg_has_been_cleaned_up) else Utils.getContext()!!.getString(R.string.im_msg_has_been_cleaned)
        // The conversation type is always Group whatever type is passed, id goes in the second
        // position, and createTime comes from server time, so this never returns null despite the
        // nullable return type.
        return IMBeanMessage(
            0L,
            id,
            0L,
            0L,
            IMConversationType.Group,
            messageContent,
            null,
            false,
            IMElemType.GroupMsgAutoClear,
            TimeUtils.getServerMillis(),
            SendStatus.sendSuss,
            0
        )
    }
}
