/*
 * Sends every request over one websocket and matches each answer to its task by seq. sendTask
 * files a task under a fresh id with a timeout and sends it when signed in; otherwise it queues
 * the id in unsent and opens the socket. onOpen sends the sign-in, and its 200 drains unsent in
 * order. webSocket and isAuth change only under the object's lock, while tasks and unsent are also
 * touched by the timer thread. init must come first, or connect does nothing and every task gets
 * onNetOt.
 */
package com.jallalia.lib.scoket

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jallalia.lib.http.websocket.SocketMsgCallBack
import com.jallalia.lib.scoket.impl.ISocketConf
import com.jallalia.lib.scoket.task.ITaskWrapper
import com.jallalia.utlis.Utils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The long socket: a websocket to ISocketConf.getAddress() carrying JSON text frames.
 * A request is {seq, op, method, param} and its answer {seq, code, msg, data}; a frame whose seq
 * matches no request is a push, {method, data}, for the SocketMsgCallBack. The first request
 * after opening is method "/auth" with param {token}; tasks sent before its 200 wait for it.
 * Websocket pings keep the line alive; after a failure it reconnects every 5 s while logged in.
 */
object SocketClient {

    private const val METHOD_AUTH = "/auth"
    private const val RECONNECT_DELAY = 5000L
    private const val AUTH_TIMEOUT = 10000L

    private val gson = Gson()
    private val client = OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build()
    /**
     * One daemon thread runs the task timeouts, the sign-in timeout and the reconnects, so it
     * never keeps the process alive by itself.
     */
    private val timer: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "SocketClient").apply { isDaemon = true }
    }

    private var conf: ISocketConf? = null
    private var msgCallBack: SocketMsgCallBack? = null

    @Volatile
    private var webSocket: WebSocket? = null
    @Volatile
    private var isAuth = false
    /**
     * Stays -1 until the first open, so no answer matches it: a frame without seq reads as 0, and
     * task ids start at 1.
     */
    @Volatile
    private var authSeq = -1

    /**
     * One counter for both task ids and sign-in seqs, so an answer can never match both.
     */
    private val seq = AtomicInteger()
    // 已发出或等待认证的任务
    private val tasks = ConcurrentHashMap<Int, ITaskWrapper>()
    private val unsent = ConcurrentLinkedQueue<Int>()

    fun init(conf: ISocketConf) {
        this.conf = conf
    }

    fun setMsgCallBack(callBack: SocketMsgCallBack) {
        msgCallBack = callBack
    }

    /**
     * Opens the socket when logged in and not already open.
     */
    @Synchronized
    fun connect(ctx: Context) {
        val c = conf ?: return
        if (!c.isLogin() || webSocket != null) return
        c.log("SocketClient connect ${c.getAddress()}")
        // webSocket is set before the open finishes, so another connect in the meantime returns at
        // the check above instead of opening a second socket.
        webSocket = try {
            client.newWebSocket(Request.Builder().url(c.getAddress()).build(), listener)
        } catch (e: Exception) {
            c.onError(e, null)
            null
        }
    }

    /** The app came to the foreground: the socket opens again when it was closed. */
    fun onBecameForeground() = connect(Utils.getContext())

    /**
     * Closes the socket for good; waiting tasks get onNetNot.
     */
    @Synchronized
    fun outLogin(ctx: Context) {
        conf?.log("SocketClient outLogin")
        val ws = webSocket
        // Cleared before close, so the listener's lost() sees another socket and schedules no
        // reconnect.
        webSocket = null
        isAuth = false
        ws?.close(1000, "logout")
        failAll()
    }

    fun sendTask(task: ITaskWrapper) {
        val c = conf
        if (c == null || !c.isLogin()) {
            task.onNetNot()
            return
        }
        val id = seq.incrementAndGet()
        tasks[id] = task
        // The timeout acts only if the task is still in tasks; once an answer, failAll or lost has
        // removed it, remove returns null and nothing happens.
        timer.schedule({
            if (tasks.remove(id) != null) {
                unsent.remove(id)
                task.onNetTimeOut()
            }
        }, task.outTime, TimeUnit.MILLISECONDS)
        // one lock with the sign-in, so a task is sent or waits for it, never neither
        synchronized(this) {
            val ws = webSocket
            if (isAuth && ws != null) {
                send(ws, id, task)
                return
            }
            // Not signed in yet: the id waits here and goes out when the sign-in answers 200.
            unsent.add(id)
        }
        connect(Utils.getContext())
    }

    private fun send(ws: WebSocket, id: Int, task: ITaskWrapper) {
        val frame = JsonObject()
        frame.addProperty("seq", id)
        frame.addProperty("op", task.cmdOp)
        frame.addProperty("method", task.requestMethod)
        frame.add("param", gson.toJsonTree(task.getParam()))
        ws.send(frame.toString())
    }

    private fun failAll() {
        unsent.clear()
        val waiting = tasks.values.toList()
        tasks.clear()
        waiting.forEach { it.onNetNot() }
    }

    private val listener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            val c = conf ?: return
            authSeq = seq.incrementAndGet()
            val frame = JsonObject()
            frame.addProperty("seq", authSeq)
            frame.addProperty("op", 0)
            frame.addProperty("method", METHOD_AUTH)
            frame.add("param", JsonObject().apply { addProperty("token", c.getToken()) })
            webSocket.send(frame.toString())
            // The timer checks this seq and this socket, so an older timer never cancels a later
            // open that has its own sign-in.
            val sentSeq = authSeq
            timer.schedule({
                if (!isAuth && authSeq == sentSeq && this@SocketClient.webSocket == webSocket) {
                    webSocket.cancel()
                }
            }, AUTH_TIMEOUT, TimeUnit.MILLISECONDS)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            val c = conf ?: return
            val obj = try {
                JsonParser.parseString(text).asJsonObject
            } catch (e: Exception) {
                c.log("SocketClient bad frame $text")
                return
            }
            // A missing or non-primitive seq reads as 0, which matches no task, so the frame is
            // handed on as a push.
            val id = obj.get("seq")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
            val code = obj.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0
            val msg = obj.get("msg")?.takeIf { it.isJsonPrimitive }?.asString
            if (id == authSeq) {
                if (code == 200) {
                    c.log("SocketClient auth success")
                    // This runs under the lock that sendTask holds, so a task either sees isAuth
                    // and sends itself, or is already in unsent before this loop drains it.
                    synchronized(this@SocketClient) {
                        isAuth = true
                        while (true) {
                            val next = unsent.poll() ?: break
                            tasks[next]?.let { send(webSocket, next, it) }
                        }
                    }
                } else {
                    c.log("SocketClient auth fail $code $msg")
                    c.onError(null, code)
                    synchronized(this@SocketClient) {
                        // Cleared only while still current, so lost() returns early for this
                        // socket and no reconnect follows a refused sign-in.
                        if (this@SocketClient.webSocket == webSocket) this@SocketClient.webSocket = null
                    }
                    webSocket.close(1000, "auth fail")
                    failAll()
                }
                return
            }
            val task = tasks.remove(id)
            if (task != null) {
                task.onResp(BeanResponse(code, msg, obj.get("data")))
            } else {
                msgCallBack?.onMessage(obj.get("method")?.takeIf { it.isJsonPrimitive }?.asString ?: "", obj.get("data"))
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            conf?.log("SocketClient closed $code $reason")
            lost(webSocket)
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            conf?.onError(t, response?.code)
            lost(webSocket)
        }
    }

    /**
     * The socket is gone: sent tasks get onNetNot, unsent ones wait for the reconnect.
     */
    private fun lost(ws: WebSocket) {
        synchronized(this) {
            // A socket that was already replaced, or dropped by outLogin or a refused sign-in,
            // stops here: no task fails and no reconnect is scheduled.
            if (webSocket != ws) return
            webSocket = null
            isAuth = false
        }
        // Tasks not in unsent were sent on this socket, and their answers can no longer come. For
        // example, with ids 4 and 5 in tasks and only 5 in unsent, just 4 fails.
        tasks.keys.filter { !unsent.contains(it) }.forEach { id -> tasks.remove(id)?.onNetNot() }
        timer.schedule({
            // Checked again when the delay ends, so logging out during the 5 s stops the
            // reconnect.
            if (conf?.isLogin() == true) connect(Utils.getContext())
        }, RECONNECT_DELAY, TimeUnit.MILLISECONDS)
    }
}
