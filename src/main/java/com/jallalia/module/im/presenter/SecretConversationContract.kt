package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.IMBeanConversation

/**
 * The secret conversations' screen, as SecretConversationPresenter drives it.
 */
interface SecretConversationContract {
    interface View {
        fun renderConversation(list: List<IMBeanConversation>)

        fun renderAddSuccess(ids: List<Long>)

        fun renderRemoveSuccess(ids: List<Long>)

        /** The code typed was the user's. */
        fun renderCheckSuccess()

        fun renderShareKouling(code: String)

        fun renderShareFail(msg: String)
    }
}
