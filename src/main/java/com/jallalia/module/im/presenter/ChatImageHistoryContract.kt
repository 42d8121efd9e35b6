package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.IMBeanMessage

/**
 * A screen of a chat's pictures and videos (ChatImageHistoryPresenter).
 */
interface ChatImageHistoryContract {
    interface View {
        /** The first media loaded, in the order the presenter was asked for. */
        fun renderImageFirst(list: MutableList<IMBeanMessage>)

        /** The next page, after (isAsc) or before the media shown. */
        fun renderImageNext(list: MutableList<IMBeanMessage>, isAsc: Boolean)
    }
}
