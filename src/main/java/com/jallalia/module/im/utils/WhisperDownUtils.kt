package com.jallalia.module.im.utils

import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.event.EventChatDelMsg
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.utlis.TimeUtils
import java.lang.ref.WeakReference

/**
 * The countdowns of opened whispers: each runs from the time it was read for its length, shows the
 * seconds left, and at its end the whisper is deleted and the chat told (EventChatDelMsg kind 2).
 */
class WhisperDownUtils private constructor() {

    private class Down(val chatId: Long, val end: Long, var view: WeakReference<TextView>?)

    private val downs = HashMap<Long, Down>()
    private val handler = Handler(Looper.getMainLooper())

    private val tick = object : Runnable {
        override fun run() {
            val now = TimeUtils.getServerMillis()
            for ((serverId, down) in downs.entries.toList()) {
                val left = down.end - now
                if (left <= 0) {
                    downs.remove(serverId)
                    IMManagerExt.getInstance().messageManager.delMsgByServerId(down.chatId, IMConversationType.Single, serverId)
                    EventBusUtils.post(EventChatDelMsg(down.chatId, serverId, 2))
                } else {
                    down.view?.get()?.text = "${(left + 999) / 1000}s"
                }
            }
            if (downs.isNotEmpty()) handler.postDelayed(this, 1000)
        }
    }

    /**
     * The whisper serverId of chatId, read at readTime, goes after ms; view (when given) shows the
     * seconds left. Adding a running one again only moves it to the new view.
     */
    fun addDownMsg(chatId: Long, serverId: Long, readTime: Long, ms: Long, view: TextView?) {
        val down = downs[serverId]
        if (down != null) {
            down.view = view?.let { WeakReference(it) }
        } else {
            downs[serverId] = Down(chatId, readTime + ms, view?.let { WeakReference(it) })
        }
        handler.removeCallbacks(tick)
        tick.run()
    }

    /** The whisper's countdown stops (it was deleted by hand). */
    fun clearDownMsg(serverId: Long) {
        downs.remove(serverId)
    }

    companion object {
        @JvmField
        val instance = WhisperDownUtils()

        @JvmStatic
        fun getInstance() = instance
    }
}
