package com.jallalia.im.basic.bean

/**
 * A reply in a single chat to a message of a group (FromGroupReply): the reply as MsgReplyNew, and
 * the group's id and name, when the replied message was sent and its sender's nickname.
 */
class MsgReplyFromGroup : MsgReplyNew() {
    var sendTime: Long = 0
    var groupId: Long = 0
    var groupName: String? = ""
    var friendNickname: String = ""
}
