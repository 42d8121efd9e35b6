/*
 * Hides the chat screen's complaint marquee once it finishes scrolling, or needs no scrolling,
 * after 2 or 3 seconds respectively.
 */
package com.jallalia.module.im.ui.chat

import com.jallalia.lib.extend.gone
import com.jallalia.lib.widget.MarqueeView

class ComplaintStopRollListener(private val activity: ChatActivity) : MarqueeView.OnStopRollListener {

    override fun onStop() {
        // Unregister first, so later stop events schedule no extra hide.
        activity.mComplaint?.setOnStopRollListener(null)
        activity.mComplaint?.postDelayed({
            //停止滚动 隐藏举报和停止滚动监听
            activity.mComplaint?.gone()
        }, 2000)
    }

    override fun noRoll() {
        activity.mComplaint?.setOnStopRollListener(null)
        activity.mComplaint?.postDelayed({
            activity.mComplaint?.gone()
        }, 3000)
    }
}
