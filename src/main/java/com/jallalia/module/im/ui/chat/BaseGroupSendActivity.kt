/*
 * An abstract chat activity that implements ChatView with empty send and selection callbacks for
 * subclasses to override. It also lets registered touch listeners see every touch event before
 * normal dispatch, and it tracks whether the finger is currently lifted.
 */
package com.jallalia.module.im.ui.chat

import android.view.MotionEvent
import android.view.View

import com.jallalia.lib.base.BaseActivity
import com.jallalia.module.im.widget.chat.ChatView

abstract class BaseGroupSendActivity : BaseActivity(), ChatView {
    private val touchListeners: MutableList<View.OnTouchListener> = ArrayList()
    /**
     * Set to false on ACTION_DOWN and to true on ACTION_UP or ACTION_CANCEL; move events leave it
     * unchanged.
     */
    var isFingerActionUp = false
    fun addTouchListener(t: View.OnTouchListener) {
        touchListeners.add(t)
    }

    fun removeTouchListener(t: View.OnTouchListener) {
        touchListeners.remove(t)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> isFingerActionUp = false
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> isFingerActionUp = true
        }
        var move = false
        // Each listener gets a null view, and only the last listener's return value is kept. With
        // no listeners, move stays false and the normal dispatch runs.
        for (t in touchListeners) {
            move = t.onTouch(null, ev)
        }
        // A true result consumes the event, so the activity's views never receive it.
        return if (move) true else super.dispatchTouchEvent(ev)
    }


    override fun startSelectAit(startWithAt: Boolean) {

    }

    override fun sendPhoto() {

    }

    override fun sendStamp() {

    }

    override fun delOutGroup() {
    }

    open override fun sendText(str: String) {

    }


    open override fun sendVoice(duration: Long, filePath: String, txt: String) {

    }
}
