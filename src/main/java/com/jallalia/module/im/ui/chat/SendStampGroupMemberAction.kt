/*
 * Opens the group member picker for this chat with the current poke selection, tagging the result
 * as RESULT_TYPE_POKE_MEMBER.
 */
package com.jallalia.module.im.ui.chat

import com.jallalia.module.im.ui.group.GroupMemberNewActivity

class SendStampGroupMemberAction(private val activity: ChatActivity) : (() -> Unit) {

    override fun invoke() {
        GroupMemberNewActivity.goResult(
            activity.mActivity,
            activity.identify,
            activity.mPokeSelectedIds,
            9,
            ChatActivity.RESULT_TYPE_POKE_MEMBER
        )
    }
}
