/*
 * Forwards log messages to Mloger with a tag prefix, which defaults to "Rtc".
 */
package com.jallalia.module.gvoice

import com.tencent.mars.xlog.Mloger

object GVoiceLog {

    private const val TAG = "Rtc"

    /**
     * Only the verbose level puts a space between the tag and the message. The other levels join
     * them directly.
     */
    fun v(msg: String, tag: String = TAG) {
        Mloger.v("$tag $msg")
    }

    fun d(msg: String, tag: String = TAG) {
        Mloger.d("$tag$msg")
    }

    fun w(msg: String, tag: String = TAG) {
        Mloger.w("$tag$msg")
    }

    fun e(msg: String, tag: String = TAG) {
        Mloger.e("$tag$msg")
    }

    fun i(msg: String, tag: String = TAG) {
        Mloger.i("$tag$msg")
    }

}
