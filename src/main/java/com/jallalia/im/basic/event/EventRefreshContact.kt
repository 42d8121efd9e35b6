package com.jallalia.im.basic.event

/**
 * The friend list changed; the contact list reloads it.
 */
class EventRefreshContact
