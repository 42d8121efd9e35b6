package com.jallalia.module.im.model

import android.content.Context
import android.text.TextUtils
import android.widget.RelativeLayout
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.widget.BabushkaText

/**
 * Helper behind one kind of system row. SystemMessage picks a subclass by sysType and hands it
 * either the bubble (showMessage) or the system text line (showMessageText); summary is the text
 * used in lists and notifications.
 */
abstract class BaseSystemMessage {

    @JvmField
    var message: IMBeanMessage? = null

    fun getMessage(): IMBeanMessage? = message

    fun setMessage(message: IMBeanMessage?) {
        this.message = message
    }

    abstract fun getSummary(): String

    /** Property form of getSummary() for the callers that read it so. */
    val summary: String
        @JvmName("summaryText") get() = getSummary()

    /**
     * The systemInfo wrapper parsed from message.msg on every call. Empty or unparsable text gives a
     * Normal entry carrying the raw text.
     */
    fun getSystemInfo(): SystemMsg.systemInfo {
        val msg = message?.msg
        val info = if (TextUtils.isEmpty(msg)) null else try {
            JsonUtils.getDefaultGson().fromJson(msg, SystemMsg.systemInfo::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        return info ?: SystemMsg.systemInfo(IMSystemType.Normal, msg ?: "")
    }

    /** Property form of getSystemInfo() for the callers that read it so. */
    val systemInfo: SystemMsg.systemInfo
        @JvmName("systemInfoValue") get() = getSystemInfo()

    fun isSelf(): Boolean {
        return message?.isSelf == true
    }

    fun getType(): IMConversationType {
        return message?.type ?: IMConversationType.Single
    }

    fun getChatId(): Long {
        return message?.chatId ?: 0L
    }

    /**
     * Fills the row's bubble. Used for the system types drawn with their own layout.
     */
    open fun showMessage(bubbleView: RelativeLayout?, text: ViewHolder, context: Context) {
    }

    /**
     * Fills the row's system text line. Used for the system types drawn as text.
     */
    open fun showMessageText(text: BabushkaText, context: Context) {
    }
}
