/*
 * Static pass-throughs to EventBus's default instance, so Java callers reach it without calling
 * getDefault.
 */
package com.jallalia.lib.utlis

import org.greenrobot.eventbus.EventBus

/**
 * The app's event bus (EventBus's default instance). A subscriber is registered once.
 */
object EventBusUtils {

    @JvmStatic
    fun register(subscriber: Any) {
        // EventBus throws when a registered subscriber registers again, so a repeat call here does
        // nothing.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber)
        }
    }

    @JvmStatic
    fun unregister(subscriber: Any) {
        EventBus.getDefault().unregister(subscriber)
    }

    @JvmStatic
    fun post(event: Any?) {
        EventBus.getDefault().post(event)
    }

    @JvmStatic
    fun postSticky(event: Any) {
        // The event stays stored for subscribers registered later, until removeSticky drops it.
        EventBus.getDefault().postSticky(event)
    }

    @JvmStatic
    fun removeSticky(event: Any) {
        EventBus.getDefault().removeStickyEvent(event)
    }
}
