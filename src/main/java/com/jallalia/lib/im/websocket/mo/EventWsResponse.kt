package com.jallalia.lib.im.websocket.mo

import com.google.gson.JsonElement

/**
 * The server's answer to a request sent over the IM websocket (CommonSendManager): the frame's
 * seq, the code (313 when no answer came in time), the message and the data.
 */
class EventWsResponse(val seq: Long, val code: Int, val msg: String, val data: JsonElement?)
