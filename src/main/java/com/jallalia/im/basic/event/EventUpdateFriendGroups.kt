package com.jallalia.im.basic.event

import com.jallalia.im.basic.bean.BeanFriendGroup

/**
 * The friend groups that userId now belongs to.
 */
class EventUpdateFriendGroups(val userId: Long, val list: List<BeanFriendGroup>)
