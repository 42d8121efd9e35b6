package com.jallalia.module.im.ui.chat

/**
 * The user tapped one of the customer-service quick keys: key is sent as their message.
 */
class EventCSKeyAuto(val key: String)
