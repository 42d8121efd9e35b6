/*
 * Subclasses report room errors through exportRoomError, which calls onError on each registered
 * listener, and dispose drops every listener. The copy-on-write list lets a listener add or remove
 * listeners during a forEach without breaking the loop.
 */
package com.jallalia.rtc.core.impl

import com.jallalia.rtc.core.IRtcRoom
import com.jallalia.rtc.core.IRtcRoomStatusListener
import com.jallalia.rtc.core.error.RoomError
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the room's listeners and tells them of errors.
 */
abstract class AbstractRtcRoom : IRtcRoom {
    protected val mRoomListener: MutableList<IRtcRoomStatusListener> = CopyOnWriteArrayList()

    /**
     * The contains check keeps a listener from being added twice, so it hears each error once.
     */
    override fun addRoomStatusListener(listener: IRtcRoomStatusListener) {
        if (!mRoomListener.contains(listener)) mRoomListener.add(listener)
    }

    override fun removeRoomStatusListener(listener: IRtcRoomStatusListener) {
        mRoomListener.remove(listener)
    }

    protected fun exportRoomError(error: RoomError) {
        mRoomListener.forEach { it.onError(error) }
    }

    override fun dispose() {
        mRoomListener.clear()
    }
}
