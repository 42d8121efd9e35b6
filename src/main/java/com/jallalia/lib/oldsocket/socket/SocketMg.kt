package com.jallalia.lib.oldsocket.socket

import okio.ByteString

/**
 * A websocket transport: connect to an address, send binary frames, disconnect.
 */
interface SocketMg {
    fun isConnect(): Boolean
    fun connect(socket: String)
    fun send(str: ByteString): Boolean
    fun disConnect()
}
