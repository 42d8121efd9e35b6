package com.jallalia.im.basic.bean

/**
 * The body of an @ message: the text, userIds the ids of the members it names (comma separated),
 * and, for a long text, bigUrl and isDown as in MsgText.
 */
class MsgAt(
    var content: String? = "",
    var userIds: String = ""
) {
    var bigUrl: String? = ""
    var isDown: Boolean? = null
}
