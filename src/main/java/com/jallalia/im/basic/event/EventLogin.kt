package com.jallalia.im.basic.event

/**
 * The server's answer to the websocket auth frame: code WSConstants.WS_AUTH_SUSS, or its error
 * code and message.
 */
class EventLogin(val code: Int, val msg: String?)
