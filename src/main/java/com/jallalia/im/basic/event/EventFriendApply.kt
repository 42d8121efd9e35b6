package com.jallalia.im.basic.event

/**
 * A friend request came in or changed; the contact list redraws its request badge.
 */
class EventFriendApply
