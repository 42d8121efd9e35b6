package com.jallalia.im.basic.event

/**
 * The friends' online states were fetched anew; the contact list redraws its marks.
 */
class EventUserOnlineRefresh
