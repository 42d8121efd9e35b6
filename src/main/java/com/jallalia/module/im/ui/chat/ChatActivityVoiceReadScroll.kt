/*
 * Marks a voice message as read, redraws its row, and scrolls to it when it sits at or just before
 * the last visible row. The message must be both a BaseVoiceMessage and a VoiceMessage216, because
 * it is cast to each.
 */
package com.jallalia.module.im.ui.chat

import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.model.BaseVoiceMessage
import com.jallalia.module.im.model.VoiceMessage216
import com.jallalia.module.im.utils.AudioOrderPlayer
import com.jallalia.module.im.widget.CusRecyclerView
import com.tencent.mars.xlog.Mloger

internal class ChatActivityVoiceReadScroll(
    private val baseMessage: BaseMessage,
    private val activity: ChatActivity,
    private val index: Int,
) {

    fun run() {
        AudioOrderPlayer.instance.updateVoiceAsRead(baseMessage as BaseVoiceMessage)

        val voiceMessage = baseMessage as VoiceMessage216
        // messageTran is set to the opposite of the voice's isLook flag before the row is redrawn.
        voiceMessage.messageTran = !voiceMessage.getVoice()?.isLook!!
        activity.adapter.notifyItemChanged(index)
        // 滑动到指定位置
        var findLastVisibleItemPosition: Int = activity.mLayoutManager.findLastVisibleItemPosition()
        Mloger.e("$index----------------$findLastVisibleItemPosition")
        // This is the same near-bottom test as in ChatActivityScrollBottomIfVisible, but the list
        // is not first scrolled to its bottom.
        if (index == findLastVisibleItemPosition || index == --findLastVisibleItemPosition) {
            activity.findViewById<CusRecyclerView>(R.id.xRecyclerView).smoothScrollToPosition(index)
        }
    }
}
