package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.module.im.dapter.search.SearchSecurityTip

/**
 * The global search screen, as SearchPresenter drives it.
 */
interface SearchContract {
    interface View {
        /** The contacts, groups and chats (one message each, msgCount the hits) that hold the keyword. */
        fun showSearchResult(
            contacts: List<ContactEntity>, groups: List<IMBeanGroup>, conversation: List<IMBeanMessage>,
            tip: SearchSecurityTip?
        )

        fun showEmpty(tip: SearchSecurityTip?)

        fun refreshSecretConversation(list: List<IMBeanConversation>)

        /** kl was the user's secret-conversation code: the secret conversations may be shown. */
        fun showSecretConversation(kl: String, list: List<IMBeanConversation>)
    }
}
