package com.jallalia.module.im.ui.chat.utils.timerclear

import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.event.EventChatDelMsg
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.module.im.R
import com.jallalia.utlis.TimeUtils

/**
 * The burn-after-read countdown of one message row: a message with destroy seconds is removed
 * that long after it was first seen (its lookTime). The row's tv_timer_clear_info shows the time
 * left; before it was seen, it shows the whole time. When the time is up, the message's row is
 * deleted and the chat is told to drop it.
 */
class ChatDestroyTimerClear {

    private var listener: OnTimerClearListener? = null
    private var message: IMBeanMessage? = null
    private var tvInfo: TextView? = null
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            if (showLeft()) handler.postDelayed(this, 1000)
        }
    }

    fun setMsgViewListener(listener: OnTimerClearListener) {
        this.listener = listener
    }

    /**
     * Binds the countdown to the row in holder and shows the message's time.
     */
    fun init(holder: ViewHolder, message: IMBeanMessage?) {
        handler.removeCallbacks(tick)
        this.message = message
        val tv = holder.getView<TextView>(R.id.tv_timer_clear_info) ?: return
        tvInfo = tv
        if (message == null || message.destroy == 0) {
            tv.gone()
            return
        }
        // The row is recycled: the tag says which message it shows now.
        tv.tag = message.dbId
        if (listener?.isMsgViewDefaultBg() != false) {
            tv.setBackgroundResource(R.drawable.bg_screens_timer_clear)
        } else {
            tv.background = null
        }
        tv.visible()
        if (message.lookTime > 0) startTimer() else tv.text = format(message.destroy.toLong())
    }

    /**
     * Starts counting down once the message was seen and the row allows it.
     */
    fun startTimer() {
        val msg = message ?: return
        if (msg.destroy == 0 || msg.lookTime <= 0L) return
        if (listener?.isStartTimerDown() == false) return
        handler.removeCallbacks(tick)
        if (showLeft()) handler.postDelayed(tick, 1000)
    }

    fun showTimeClear() {
        if (message?.destroy ?: 0 != 0) tvInfo?.visible()
    }

    fun hideTimeClear() {
        tvInfo?.gone()
    }

    /**
     * Shows the seconds left; returns whether there are any. At zero the message is removed.
     */
    private fun showLeft(): Boolean {
        val msg = message ?: return false
        val left = msg.destroy - (TimeUtils.getServerMillis() - msg.lookTime) / 1000
        val tv = tvInfo
        if (left > 0) {
            if (tv != null && tv.tag == msg.dbId) tv.text = format(left)
            return true
        }
        if (tv != null && tv.tag == msg.dbId) tv.gone()
        IMManagerExt.getInstance().messageManager.delMsgByDbId(msg.dbId, "burnt after reading")
        EventBusUtils.post(EventChatDelMsg(msg.chatId, msg.dbId, 1))
        return false
    }

    private fun format(seconds: Long): String =
        if (seconds >= 60) "${seconds / 60}:${"%02d".format(seconds % 60)}" else "${seconds}s"
}
