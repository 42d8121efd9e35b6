package com.jallalia.lib.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import java.lang.reflect.Type

/**
 * The answer of one long-socket request, filled when the reply arrives: onSuss gets the decoded
 * data (null when the reply has none) and the message, onFail the code, the message and the
 * reply's data. The setters return this object, so they chain in either order. The request goes
 * out before its caller sets the callbacks, so a quick reply can come first: invoking onSuss or
 * onFail before it is set keeps the answer until it is.
 */
class SocketDataBack<T> {

    private var suss: ((T?, String?) -> Unit)? = null
    private var fail: ((Int, String?, JsonElement?) -> Unit)? = null
    // answers that came before their callback was set
    private var sussEarly: Pair<T?, String?>? = null
    private var failEarly: Triple<Int, String?, JsonElement?>? = null

    var onSuss: ((T?, String?) -> Unit)?
        get() = { data, msg ->
            synchronized(this) { suss.also { if (it == null) sussEarly = data to msg } }?.invoke(data, msg)
        }
        set(value) {
            val early = synchronized(this) { suss = value; sussEarly.also { sussEarly = null } }
            early?.let { value?.invoke(it.first, it.second) }
        }

    var onFail: ((Int, String?, JsonElement?) -> Unit)?
        get() = { code, msg, data ->
            synchronized(this) { fail.also { if (it == null) failEarly = Triple(code, msg, data) } }?.invoke(code, msg, data)
        }
        set(value) {
            val early = synchronized(this) { fail = value; failEarly.also { failEarly = null } }
            early?.let { value?.invoke(it.first, it.second, it.third) }
        }

    /** The data reaches suss as T (null when the reply has none), the message as "" when missing. */
    @Suppress("UNCHECKED_CAST")
    fun setOnSuss(suss: (T, String) -> Unit): SocketDataBack<T> {
        onSuss = { data, msg -> suss(data as T, msg ?: "") }
        return this
    }

    fun setOnFail(fail: (Int, String, JsonElement?) -> Unit): SocketDataBack<T> {
        onFail = { code, msg, data -> fail(code, msg ?: "", data) }
        return this
    }

    /** setOnSuss for callers that take the message as a String: a missing one reads as "". */
    fun setOnSuss_2(suss: (T?, String) -> Unit): SocketDataBack<T> = setOnSuss { data, msg -> suss(data, msg ?: "") }

    /** setOnFail for callers that take the message as a String: a missing one reads as "". */
    fun setOnFail_2(fail: (Int, String, JsonElement?) -> Unit): SocketDataBack<T> =
        setOnFail { code, msg, data -> fail(code, msg ?: "", data) }
}

private val gson = Gson()

/**
 * Sends host with map over the long socket on op 252, whose reply's data is the Base64 text of a
 * JSON: onSuss gets it parsed as type (null when the reply has none or a JSON null); a reply that
 * can't be read reaches onFail as -1000 (HttpCons.ERROR_NET). isMain answers on the main thread.
 */
fun <T> sendBase64Task(host: String, map: HashMap<String, Any>, type: Type, isMain: Boolean = false): SocketDataBack<T> {
    val back = SocketDataBack<T>()
    val taskWrapper = BaseTaskWrapper(host, map, 15000L, 252, isMain)
    taskWrapper.setOnSuss { data, msg ->
        if (data !is JsonElement || data.isJsonNull) {
            back.onSuss?.invoke(null, msg)
            return@setOnSuss
        }
        try {
            val s = String(Base64Utils.decode(data.asString), Charsets.UTF_8)
            back.onSuss?.invoke(gson.fromJson<T>(s, type), msg)
        } catch (e: Exception) {
            Mloger.e("长连接消息解析失败$e")
            back.onFail?.invoke(HttpCons.ERROR_CODE, HttpCons.ERROR_NET, null)
        }
    }.setOnFail { code, msg, data ->
        back.onFail?.invoke(code, msg, data as? JsonElement)
    }
    SocketClient.sendTask(taskWrapper)
    return back
}
