package com.jallalia.module.im.send.sender

import com.jallalia.im.basic.bean.IMBeanMessage

/**
 * The sender of the types that need nothing readied: the message goes as it is.
 */
class IUnknowSend(msg: IMBeanMessage) : ISend(msg) {
    override fun startMake() {
        back?.invoke(false)
    }
}
