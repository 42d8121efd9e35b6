package com.jallalia.im.basic.event

import com.jallalia.im.basic.bean.IMBeanFriend

/**
 * The answer to the user search sent with sequenceId: the user found, or null.
 */
class EventSearchFriend(val sequenceId: Long, val data: IMBeanFriend?)
