package com.jallalia.im.basic.event

/**
 * A friend group's name or member count changed.
 */
class EventUpdateFriendGroupMember(val friendGroupId: Long, val friendGroupName: String, val memberCount: Int)
