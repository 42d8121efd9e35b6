package com.jallalia.im.basic.bean

/**
 * The body of an old reply message (Reply): rc the reply's text, sc the text replied to, sid who
 * sent that one; bigUrl and isDown for a long reply, as in MsgText.
 */
class MsgReply(
    var rc: String? = "",
    var sc: String? = "",
    var sid: Long = 0
) {
    var bigUrl: String? = ""
    var isDown: Boolean? = null
}
