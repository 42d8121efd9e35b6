package com.jallalia.im.basic.bean

/**
 * The body of a voice message: path the recording's address (a local file until it is uploaded),
 * duration its length, txt its text as spoken, txtC the text translated, isLook whether the
 * translation is shown, itemWidth the bubble's width as last drawn, bigUrl the address of a long
 * txt.
 */
class MsgVoice(
    var path: String = "",
    var duration: Long = 0,
    var txt: String? = "",
    var txtC: String? = "",
    var bigUrl: String = ""
) {
    var isLook: Boolean = false
    var itemWidth: Int = 0
}
