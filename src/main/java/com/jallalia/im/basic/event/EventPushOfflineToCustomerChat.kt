package com.jallalia.im.basic.event

/**
 * The customer service's chat has pulled messages up to pushLast: it shows them.
 */
class EventPushOfflineToCustomerChat(val pushLast: Long)
