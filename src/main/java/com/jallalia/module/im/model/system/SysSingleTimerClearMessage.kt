/*
 * Shows the system notice for turning a single chat's timed-clear setting on or off.
 * getSingleTimerClear decodes the payload, but only for the SingleTimerClear system type.
 * getSummary prefers the text carried in that payload. Otherwise it builds a sentence from the
 * actor's name, the on/off wording and, when switched on, the duration from getTimeStr.
 * showMessage inflates a layout and shows that summary in it.
 */
package com.jallalia.module.im.model.system

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.SystemMsg
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseSystemMessage

class SysSingleTimerClearMessage(message: IMBeanMessage) : BaseSystemMessage() {

    init {
        this.message = message
    }

    override fun getSummary(): String {
        val singleTimerClear = getSingleTimerClear()
        // Text supplied inside the payload takes priority over the locally built sentence.
        if (!TextUtils.isEmpty(singleTimerClear?.msg)){
            return singleTimerClear?.msg!!
        }
        // If the payload is null or its status is not true, the off wording is used and the second
        // line with the duration is left out.
        return getName()+ getClearStatus(singleTimerClear)+"了“阅后即焚”" + (if(singleTimerClear?.status?.toBoolean() == true) "\n设置了已读消息在${getTimeStr(singleTimerClear?.time)}后消失"  else "")
    }

    private fun getClearStatus(auth: SystemMsg.sysSingleTimerClear?): String {
        return if (auth?.status?.toBoolean() == true) "开启" else "关闭"
    }
    private fun getName():String {
        // isSelf comes from the base class; for others the name is looked up from the contact
        // list.
        if (isSelf()) return "你"
        // A missing contactId becomes 0L, and an unknown contact gives an empty name.
        val contactInfo = IMFriendsManager.getInstance().getContactInfo(message?.contactId?:0L)
        return contactInfo?.getFriendName()?:""
    }

    override fun showMessage(bubbleView: RelativeLayout?, text: ViewHolder, context: Context) {
        // The view is inflated without a parent and then attached to bubbleView; if bubbleView is
        // null, the view is never shown.
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_msg_single_timer_clear, null)
        val tvUpdate = view.findViewById<TextView>(R.id.tv_update)
        tvUpdate.text = getSummary()
        bubbleView?.addView(view)
    }

    fun getSingleTimerClear():SystemMsg.sysSingleTimerClear? {
        val systemInfo = getSystemInfo()
        // Any other system type yields null, so getSummary falls back to the built sentence.
        if (systemInfo.sysType == IMSystemType.SingleTimerClear){
            val sysMsg = systemInfo.sysMsg
            if (TextUtils.isEmpty(sysMsg)) return null
            return try {
                Gson().fromJson(sysMsg, SystemMsg.sysSingleTimerClear::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        return null
    }

    /**
     * 将秒数转换为时间字符串
     */
    fun getTimeStr(time: Int?):String {
        // For example, 45 gives "45秒", while 90 gives "1分" because integer division drops the
        // remaining 30 seconds.
        return when {
            time == null -> ""
            time<60 -> "${time}秒"
            else -> "${(time/60)}分"
        }
    }


}
