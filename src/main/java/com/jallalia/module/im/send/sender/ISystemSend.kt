package com.jallalia.module.im.send.sender

import com.jallalia.im.basic.bean.IMBeanMessage

/**
 * The sender of the system messages: nothing to ready, the message goes as it is.
 */
class ISystemSend(msg: IMBeanMessage) : ISend(msg) {
    override fun startMake() {
        back?.invoke(false)
    }
}
