package com.jallalia.lib.im.websocket.send

import com.jallalia.lib.im.websocket.mo.EventOutTimer
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A sender of one message over the IM websocket at a time: msgId is the message's dbId, the seq
 * of its frame. While the subclass is registered on EventBus, outTimer runs when that frame got
 * no answer in time.
 */
abstract class BaseManager {

    var msgId: Long = 0

    abstract fun outTimer(dbId: Long)

    fun cancelTimer(seq: Long) {
        SendOutTimerManager.getInstance().cancelTimer(seq)
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onOutTimer(event: EventOutTimer) {
        if (event.seq == msgId) {
            outTimer(msgId)
        }
    }
}
