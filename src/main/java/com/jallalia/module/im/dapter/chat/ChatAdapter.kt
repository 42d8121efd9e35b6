package com.jallalia.module.im.dapter.chat

import android.content.Context
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.module.im.dapter.MsgFromItemDelagate
import com.jallalia.module.im.model.BaseMessage

/**
 * The chat's message list: each row is drawn by the delegate that claims its message (received,
 * sent, system, the encryption notice, the latest-unread marker). While isShowSel is on, the
 * received and sent rows show their selection check.
 */
class ChatAdapter(context: Context, datas: List<BaseMessage>) : MultiItemTypeAdapter<BaseMessage>(context, datas) {

    var isShowSel = false
        private set

    fun showSelView(show: Boolean) {
        isShowSel = show
    }

    init {
        addItemViewDelegate(MsgFromItemDelagate())
        addItemViewDelegate(MsgToItemDelagate())
        addItemViewDelegate(MsgSysItemDelagate())
        addItemViewDelegate(MsgEncryItemDelagate())
        addItemViewDelegate(MsgLatestItemDelagate())
    }
}
