package com.jallalia.lib.im.websocket.model

/**
 * A user search over the IM websocket: the phone number or account looked for.
 */
class WsPhone(var phone: String)
