/*
 * Keeps the chat pinned to the bottom when the item at index is the last visible row or the one
 * just before it.
 */
package com.jallalia.module.im.ui.chat

import com.jallalia.module.im.R
import com.jallalia.module.im.widget.CusRecyclerView

internal class ChatActivityScrollBottomIfVisible(
    private val activity: ChatActivity,
    private val index: Int,
) {

    fun run() {
        var findLastVisibleItemPosition: Int = activity.mLayoutManager.findLastVisibleItemPosition()
        // The prefix decrement makes the second test use last visible minus one; for example, with
        // last visible 9, index 9 or 8 passes.
        if (index == findLastVisibleItemPosition || index == --findLastVisibleItemPosition) {
            activity.scrollRVBottom()
            activity.findViewById<CusRecyclerView>(R.id.xRecyclerView).smoothScrollToPosition(index)
        }
    }
}
