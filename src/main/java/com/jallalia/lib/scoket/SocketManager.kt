package com.jallalia.lib.scoket

import com.jallalia.utlis.Utils

/**
 * Opens and closes the long socket (SocketClient) for the app's own reasons, e.g. a new language
 * that the server should answer in.
 */
class SocketManager private constructor() {

    /** Opens the socket when signed in and not open. */
    fun connect() = SocketClient.connect(Utils.getContext())

    /** Closes the socket; its waiting requests fail. */
    fun disConnect() = SocketClient.outLogin(Utils.getContext())

    companion object {
        private val instance = SocketManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
