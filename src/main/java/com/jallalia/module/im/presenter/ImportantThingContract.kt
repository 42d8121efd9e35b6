package com.jallalia.module.im.presenter

import com.jallalia.module.im.bean.BeanImportant

/**
 * The starred messages, newest starred first.
 */
interface ImportantThingContract {

    interface View {
        fun renderLaterList(list: MutableList<BeanImportant>)

        /** Nothing is starred. */
        fun renderLaterFail()
    }
}
