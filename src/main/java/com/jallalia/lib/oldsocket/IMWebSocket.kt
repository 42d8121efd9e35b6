package com.jallalia.lib.oldsocket

import com.jallalia.im.basic.event.EventCon
import com.jallalia.lib.im.websocket.MsgResolve
import com.jallalia.lib.im.websocket.mo.EventConnect
import com.jallalia.lib.im.websocket.reconnect.ReConnectManager
import com.jallalia.lib.oldsocket.enums.WSConnect
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.oldsocket.socket.BruteForceCoding
import com.jallalia.lib.oldsocket.socket.HeartBeatManager
import com.jallalia.lib.oldsocket.socket.WebSocketManager
import com.jallalia.lib.utlis.EventBusUtils
import com.tencent.mars.xlog.Mloger
import okhttp3.Response
import okio.ByteString

/**
 * The IM websocket: one WebSocketManager connection and its sign-in state. Opening it posts
 * EventCon(1), failing to open it EventCon(2) (AuthUserManager then signs in, or gives up); the
 * frames that come in go to MsgResolve. When the connection goes, a reconnect starts
 * (ReConnectManager), except when the server closed it because the user signed in elsewhere.
 */
class IMWebSocket private constructor() : WebSocketManager.IMWebSocketListener {

    private val socket = WebSocketManager().also { it.listener = this }

    @Volatile
    private var mAuthStatus = WSConnect.FAIL

    // whether the connection being opened came as far as open
    @Volatile
    private var opened = false

    fun connect(address: String) {
        if (!socket.isConnect()) opened = false
        socket.connect(address)
    }

    fun disConnect() {
        socket.disConnect()
    }

    fun isConnect(): Boolean = socket.isConnect()

    fun sendMsg(op: WSEnum, body: String, seq: Long = 1): Boolean = socket.send(op.op, body, seq)

    fun getAuthStatus(): WSConnect = mAuthStatus

    fun setAuthStatus(status: WSConnect) {
        mAuthStatus = status
    }

    /**
     * The connection is gone, or no longer answers: it is dropped and a reconnect starts.
     */
    fun lost(way: String) {
        socket.disConnect()
        mAuthStatus = WSConnect.FAIL
        HeartBeatManager.getInstance().stop()
        ReConnectManager.instance.startReConnect(way)
    }

    override fun onOpen() {
        opened = true
        EventBusUtils.post(EventCon(1))
    }

    override fun onMessage(text: String) {
        Mloger.d("IM text frame not handled: $text")
    }

    override fun onMessage(bytes: ByteString) {
        val data = bytes.toByteArray()
        if (data.size < HEAD_LENGTH) return
        val length = BruteForceCoding.decodeIntBigEndian(data, 0, 4).toInt()
        val headLength = BruteForceCoding.decodeIntBigEndian(data, 4, 2).toInt()
        val op = BruteForceCoding.decodeIntBigEndian(data, 8, 4)
        val seq = BruteForceCoding.decodeIntBigEndian(data, 12, 4)
        if (headLength < HEAD_LENGTH || length < headLength || length > data.size) return
        MsgResolve.resolve(WSEnum.convert(op), seq, String(data, headLength, length - headLength, Charsets.UTF_8))
    }

    override fun onClosed(code: Int, reason: String) {
        if (code == CLOSE_SIGNED_IN_ELSEWHERE) {
            mAuthStatus = WSConnect.FAIL
            HeartBeatManager.getInstance().stop()
            EventBusUtils.post(EventConnect(WSConnect.FAIL))
            return
        }
        lost("onClosed")
    }

    override fun onFailure(t: Throwable, response: Response?) {
        if (!opened) EventBusUtils.post(EventCon(2))
        lost("onFailure")
    }

    companion object {
        private const val HEAD_LENGTH = 16

        // the server closed the connection because the user signed in on another device
        private const val CLOSE_SIGNED_IN_ELSEWHERE = 4000

        private val instance = lazy { IMWebSocket() }

        @JvmStatic
        fun getInstance() = instance.value
    }
}
