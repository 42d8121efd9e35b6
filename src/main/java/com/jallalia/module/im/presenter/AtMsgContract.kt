package com.jallalia.module.im.presenter

import com.jallalia.module.im.bean.BeanImportant

/**
 * The @-me list: the messages of the last seven days that named the user, a page at a time.
 */
interface AtMsgContract {

    interface View {
        /** A page of rows, newest first. */
        fun renderLaterList(list: List<BeanImportant>)

        /** No (more) rows. */
        fun renderLaterFail()
    }
}
