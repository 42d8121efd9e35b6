/*
 * Sends and receives binary frames over one OkHttp web socket and passes its events to one
 * IMWebSocketListener. connect opens a socket only when none is live, and initWebSocket uses
 * isConnecting to refuse overlapping attempts. The socket handle is stored only in onOpen, so
 * sending stays off until the handshake finishes. send(op, body, seq) puts a 16-byte head in front
 * of the body. onClosed and onFailure clear both flags, so the next connect starts a fresh socket.
 */
package com.jallalia.lib.oldsocket.socket

import com.jallalia.lib.umeng.UMengUtils
import com.jallalia.utlis.FileUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

import java.io.FileInputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString
import okio.ByteString.Companion.toByteString

/**
 * Wraps one OkHttp socket; connected becomes true only in onOpen and false only in disConnect,
 * onClosed or onFailure.
 */
class WebSocketManager : WebSocketListener(), SocketMg {
    /**
     * Set when an attempt starts and cleared in onOpen, onClosed and onFailure; disConnect does
     * not touch it.
     */
    private val isConnecting = AtomicBoolean(false)

    /**
     * Stays null while a connection is being opened, because the socket that newWebSocket returns
     * is not kept.
     */
    private var mWebSocket: WebSocket? = null
    private var connected = false

    var listener: IMWebSocketListener? = null

    override fun isConnect(): Boolean {
        return connected
    }

    /**
     * A socket that exists but is not connected, for example after onClosed, gets replaced. A call
     * made while an attempt is in flight stops at the isConnecting check.
     */
    override fun connect(socket: String) {
        if ((mWebSocket == null) || !connected) {
            initWebSocket(socket)
        }
    }

    /**
     * Returns false without sending when not connected. Otherwise it returns OkHttp's send result,
     * which is false once the socket is closing or its outgoing queue is full.
     */
    fun send(op: Long, body: String, seq: Long = 1): Boolean {
        log("sendMsg---(op:$op)--(body:$body)-----(seq:$seq)---------")
        var sendFlag = false
        if (isConnect()) {
            //创建 head
            val bodyLen = body.toByteArray().size
            // The total length counts UTF-8 bytes rather than characters, head included; a body of
            // "abc" gives 16 + 3 = 19.
            var len = 16 + bodyLen
            // The fields take 4 + 2 + 2 + 4 + 4 = 16 bytes, which fills the head exactly.
            val headBin = ByteArray(16)
            // each call returns the offset for the next field
            var offset = BruteForceCoding.encodeIntBigEndian(headBin, len.toLong(), 0, 4)  //长度
            offset = BruteForceCoding.encodeIntBigEndian(headBin, 16L, offset, 2)   //头长度
            offset = BruteForceCoding.encodeIntBigEndian(headBin, "1003".toLong(), offset, 2) //版本
            offset = BruteForceCoding.encodeIntBigEndian(headBin, op, offset, 4)    //消息意图
            BruteForceCoding.encodeIntBigEndian(headBin, seq, offset, 4)

            // The head bytes go to add before the body bytes.
            val byteData: ByteArray = BruteForceCoding.add(headBin,body.toByteArray())

            mWebSocket?.let {
                sendFlag = it.send(ByteBuffer.wrap(byteData).toByteString())
            }
        }
        return sendFlag
    }

    override fun send(str: ByteString): Boolean {
        mWebSocket?.let {
            if (connected) return it.send(str)
        }
        return false
    }

    /**
     * close asks for an orderly shutdown with code 1000, and cancel then drops the connection at
     * once. Nulling the handle and clearing connected makes the next connect open a new socket.
     */
    override fun disConnect() {
        log("关闭连接 [mWebSocket]$mWebSocket [isConnect]${isConnect()}")
        try {
            if (mWebSocket != null) {
                mWebSocket!!.close(1000, "退出登录")
            }
            if (mWebSocket != null) {
                mWebSocket!!.cancel()
            }
            mWebSocket = null
            connected = false
        } catch (e: Exception) {
            e.printStackTrace()
            log("disConnect $e")
        }
    }

    /**
     * An attempt already in flight makes this a no-op. Otherwise any old socket is torn down
     * first, and a new client opens the connection with this object as listener and a language
     * header taken from the locale.
     */
    private fun initWebSocket(socket: String) {
        Mloger.d("initWebSocket [isConnecting]$isConnecting [socket]$socket")
        if (isConnecting.get()) return
        isConnecting.set(true)
        disConnect()
        Mloger.d("initWebSocket  $socket")
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
            .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
            .writeTimeout(10, TimeUnit.SECONDS)//设置写的超时时间
            .build()
            .newWebSocket(Request.Builder().addHeader("jx-language", TimeUtils.getLocaleProvider().language).url(socket).build(),this)
    }

    private fun sslAuth(): SSLSocketFactory? {
        try {
            // 加载 PKCS12 证书
            val serverKeyStore = KeyStore.getInstance("PKCS12")
            val ins: InputStream = FileInputStream(FileUtils.getFromAssets(Utils.getContext(),"XXXX.p12"))
            serverKeyStore.load(ins, "XXXX".toCharArray())

            // 管理SSL证书的，相当于浏览器管理https证书的功能
            val keyManagerFactory = KeyManagerFactory.getInstance(
                KeyManagerFactory.getDefaultAlgorithm()
            )
            keyManagerFactory.init(serverKeyStore, "XXXX".toCharArray())

            val context =
                SSLContext.getInstance("TLS")

            context.init(keyManagerFactory.keyManagers, null, SecureRandom())

            return context.socketFactory
        } catch (e: Exception) {
            UMengUtils.reportError("证书异常", e)
            return null
        }
    }

    /**
     * This is the only place the live socket becomes known, so both send methods return false
     * until it runs.
     */
    override fun onOpen(webSocket: WebSocket, response: Response) {
        connected = true
        mWebSocket = webSocket
        isConnecting.set(false)
        log("client onOpen")
        log("client request header: ${response.request.headers}")
        log("client response header:${response.headers}")
        log("client response:$response")
        listener?.onOpen()
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        listener?.onMessage(text)
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        super.onMessage(webSocket, bytes)
        log("onMessage message---ByteString:$bytes")
        listener?.onMessage(bytes)
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        log("onClosing code:$code reason:$reason")
        // The peer's close is answered, so the connection ends and onClosed follows.
        webSocket.close(1000, null)
    }

    /**
     * mWebSocket stays set here; connect reopens because connected is now false.
     */
    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        log("onClosed code:$code reason:$reason")
        isConnecting.set(false)
        connected = false
        listener?.onClosed(code, reason)
    }

    /**
     * Runs for handshake failures as well as later errors, and response may then be null. Clearing
     * isConnecting lets the next connect try again.
     */
    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        super.onFailure(webSocket, t, response)
        log("client onFailure")
        log("throwable:[message]${t.message} [cause]${t.cause}")
        log("response:$response")
        isConnecting.set(false)
        connected = false
        listener?.onFailure(t, response)
    }

    fun log(d: String) {
        Mloger.d("Old Socket: $d")
    }

    interface IMWebSocketListener {
        fun onOpen()
        fun onMessage(text: String)
        fun onMessage(bytes: ByteString)
        fun onClosed(code: Int, reason: String)
        fun onFailure(t: Throwable, response: Response?)
    }
}
