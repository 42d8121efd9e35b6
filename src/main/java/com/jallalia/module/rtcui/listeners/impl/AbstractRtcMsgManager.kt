/*
 * Keeps the call state shared by message managers. update stores the chat, room and RTC ids, the
 * token and the current user's id. updateMembers switches to group mode with a fresh member list.
 * reset clears the ids and group data but keeps the uid and token.
 */
package com.jallalia.module.rtcui.listeners.impl

import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.rtcui.listeners.IRtcMsgManager

abstract class AbstractRtcMsgManager : IRtcMsgManager {
    protected var mChatId = 0L
    protected var mRoomId = ""
    protected var mRtcId = ""

    protected var mMyUid = 0L
    protected var mToken = ""
    protected val mMemberIds: MutableList<Long> = mutableListOf()
    protected var mIsGroup = false
    override fun update(chatId: Long, roomId: String, rtcId: String, token: String) {
        mChatId = chatId
        mRoomId = roomId
        mRtcId = rtcId
        // Falls back to 0 when no user id is set, the same as the field's default.
        mMyUid = UserInfoUtils.getInstance().userId ?: 0L
        mToken = token
    }

    override fun updateMembers(memberIds: MutableList<Long>) {
        mIsGroup = true
        mMemberIds.clear()
        mMemberIds.addAll(memberIds)
    }

    override fun reset() {
        mChatId = 0L
        mRoomId = ""
        mRtcId = ""

        mIsGroup = false
        mMemberIds.clear()
    }
}
