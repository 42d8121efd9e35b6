package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanGreetMsg

/**
 * 联系人信息: a contact and what the user does with them (friend requests, deleting, the black list).
 */
interface ContactInfoContract {

    interface View {
        fun renderContactInfo(user: IMBeanFriend)
        fun renderApplyFriendSuss()
        fun renderAgreeFriendSuss()
        fun renderAgreeFriendFail(code: Int, msg: String)
        fun renderDelFriendFail(msg: String)
        fun renderDelFriendSuss()
        fun renderAddBlackSuss()
        fun renderAddBlackFail(msg: String)
        fun renderRemoveBlackSuss()
        fun renderGreetMsgs(datas: MutableList<IMBeanGreetMsg>)
    }
}
