package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanGroupMember

/**
 * 群信息: the group's info and members, renaming the group and my nickname in it.
 */
interface GroupInfoContract {

    interface View {
        /** The group as the server gave it, after it was saved locally. */
        fun renderGroupInfo(group: IMBeanGroup)

        fun renderGroupMemberData(members: List<IMBeanGroupMember>)

        /** An edit failed; msg is the server's message, or "" when the check was local. */
        fun renderFail(msg: String?)

        fun editGroupNameSuccess(name: String)

        fun editNicknameSuccess(nickname: String)
    }
}
