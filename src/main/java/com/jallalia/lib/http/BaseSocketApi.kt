package com.jallalia.lib.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import java.lang.reflect.Type

/**
 * Base of the long-socket APIs: a request goes out as host with map under an op (cmdOP unless
 * given); on op 252 the reply's data is the Base64 text of a JSON, on any other op the JSON itself.
 * The reply is parsed as T and handed to the SocketDataBack on the main thread.
 */
abstract class BaseSocketApi {

    open var cmdOP: Int = 252
    val gson = Gson()
    val outTimer = 15000L

    fun getMap(): HashMap<String, Any> = HashMap()

    /** A new parameter map, as the property form some callers write. */
    @get:JvmName("newMap")
    val map: HashMap<String, Any> get() = HashMap()

    inline fun <reified T> sendSocketTask(host: String, map: HashMap<String, Any>, op: Int = cmdOP): SocketDataBack<T> =
        send(host, map, op, object : TypeToken<T>() {}.type)

    /** The wallet's calls that ride on the IM op: plain JSON data. */
    inline fun <reified T> sendIMSocketTask(host: String, map: HashMap<String, Any>): SocketDataBack<T> =
        send(host, map, IM_OP, object : TypeToken<T>() {}.type)

    fun <T> send(host: String, map: HashMap<String, Any>, op: Int, type: Type): SocketDataBack<T> {
        val back = SocketDataBack<T>()
        val taskWrapper = BaseTaskWrapper(host, map, outTimer, op, true)
        taskWrapper.setOnSuss { data, msg ->
            if (data !is JsonElement || data.isJsonNull) {
                back.onSuss?.invoke(null, msg)
                return@setOnSuss
            }
            try {
                val value: T = if (op == 252) {
                    gson.fromJson(String(Base64Utils.decode(data.asString), Charsets.UTF_8), type)
                } else gson.fromJson(data, type)
                back.onSuss?.invoke(value, msg)
            } catch (e: Exception) {
                Mloger.e("长连接消息解析失败 $host $e")
                back.onFail?.invoke(HttpCons.ERROR_CODE, HttpCons.ERROR_NET, null)
            }
        }.setOnFail { code, msg, data ->
            back.onFail?.invoke(code, msg, data as? JsonElement)
        }
        SocketClient.sendTask(taskWrapper)
        return back
    }

    /**
     * Sends host with map on op, its reply read by the API's own handlers, made for the answer: suss
     * gets the reply's data and message, fail its code, message and data (handed on as they are).
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> send(
        host: String, map: HashMap<String, Any>, op: Int, suss: (SocketDataBack<Any>) -> (Any?, String) -> Unit,
        fail: (SocketDataBack<Any>) -> (Int, String, Any?) -> Unit = { b -> { code, msg, data -> b.onFail?.invoke(code, msg, data as? JsonElement) } },
    ): SocketDataBack<T> {
        val back = SocketDataBack<T>()
        val onSuss = suss(back as SocketDataBack<Any>)
        val onFail = fail(back)
        SocketClient.sendTask(BaseTaskWrapper(host, map, outTimer, op, true)
            .setOnSuss { data, msg -> onSuss(data, msg ?: "") }.setOnFail { code, msg, data -> onFail(code, msg ?: "", data) })
        return back
    }

    companion object {
        const val IM_OP = 1
    }
}
