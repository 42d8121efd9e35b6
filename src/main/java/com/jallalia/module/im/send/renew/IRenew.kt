package com.jallalia.module.im.send.renew

/**
 * A renewer: startMake uploads again the file a message body (msg, JSON) names and calls back,
 * true when the body is ready to go again; newMsg is the renewed body, which msg then reads.
 */
abstract class IRenew(var msg: String) {

    var back: ((Boolean) -> Unit)? = null

    var newMsg: String
        get() = msg
        set(value) {
            msg = value
        }

    /** What runs when the renewal ends. */
    fun endJob(back: (Boolean) -> Unit) {
        this.back = back
    }

    abstract fun startMake()
}
