package com.jallalia.module.im.ui.chat.utils

import android.app.Activity
import android.content.Context
import com.jallalia.im.basic.bean.BeanImg
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgImage
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.module.im.utils.ForwardingUtils

/**
 * Forwards what is not a chat's message (the group album's photos) to a chat the user picks, each
 * as an image message.
 */
class ChatForwardOrMergeUtil private constructor() {

    /** Whether what is forwarded is shared content (a share counts towards the user's rewards). */
    private var forwardShareMessage = false

    fun setForwardShareMessage(share: Boolean) = apply { forwardShareMessage = share }

    /** Each photo of list goes as an image message to the chat picked; result hears 0 sent, 1 cancelled. */
    fun forwardAlbum(context: Context, list: List<BeanImg>, result: (Int) -> Unit) {
        val activity = context as? Activity ?: return
        ForwardingUtils.getInstance().clearRecordMsg()
        ForwardingUtils.getInstance().recordMsgList(list.map {
            IMBeanMessage(msg = JsonUtils.defaultGson.toJson(MsgImage(it.image, it.width, it.height)), contentType = IMElemType.ImageNew)
        })
        ForwardingUtils.getInstance().setOnSendResultListener(result)
        ForwardingUtils.getInstance().goSelectSendRecentActivity(activity)
    }

    companion object {
        private val instance = ChatForwardOrMergeUtil()

        @JvmStatic
        fun getInstant() = instance
    }
}
