package com.jallalia.module.im.send.sender

import com.jallalia.im.basic.bean.IMBeanMessage

/**
 * The sender of the forwarded chat histories (Merge): their title and content go as they are.
 */
class IMergeSend(msg: IMBeanMessage) : ISend(msg) {
    override fun startMake() {
        back?.invoke(false)
    }
}
