package com.jallalia.im.basic.bean

/**
 * The body of a text message (TextNew). A long text is sent cut short: content is then its start
 * and bigUrl the address of the whole text (gzip); isDown tells whether this device has loaded the
 * whole text into content.
 */
class MsgText(
    var content: String? = "",
    var bigUrl: String? = ""
) {
    var isDown: Boolean? = null
}
