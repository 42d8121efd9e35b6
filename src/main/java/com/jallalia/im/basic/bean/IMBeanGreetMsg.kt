package com.jallalia.im.basic.bean

/**
 * A greeting sent with a friend request; dbId is the row id of that request in im_friend_apply.
 */
class IMBeanGreetMsg(
    var dbId: Long = 0,
    var contactId: Long = 0,
    var sendContent: String = "",
    var bubbleId: Int = 0
) {
    /** The greeting's text. */
    val msg: String get() = sendContent
}
