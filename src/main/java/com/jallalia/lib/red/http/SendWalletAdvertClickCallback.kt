/*
 * Acts as the success lambda of a socket request and relays the outcome to a SocketDataBack.
 * JsonElement replies are parsed into generic Gson values. With cmdOP 252 the element is first
 * decoded to text according to host. Null replies give onSuss with null, String replies give no
 * callback, and any decoding or parsing exception is turned into one onFail call carrying HttpCons
 * error constants.
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

/**
 * cmdOP chooses between decoding and direct parsing, and host chooses the decoder within the 252
 * path.
 */
class SendWalletAdvertClickCallback(private val back: SocketDataBack<Any>, private val cmdOP: Int, private val host: String, private val api: BaseSocketApi) : (Any?, String) -> Unit {

    override fun invoke(result: Any?, resultMsg: String) {
        when (result) {
            is JsonElement -> {
                when {
                    result.isJsonNull -> {
                        back.onSuss?.invoke(null, resultMsg)
                    }
                    else -> {
                        try {
                            val data = when (cmdOP) {
                                // 252: payload arrives Base64- or Zstd-encoded
                                252 -> {
                                    // The listed paths take ZstdHelper; any other host is treated
                                    // as Base64 text and decoded to UTF-8.
                                    val dataStr = when (host) {
                                        "/group/members",
                                        "/relation/friends",
                                        "/message/group/msg_read_list" -> {
                                            ZstdHelper.parse(result.toString())
                                        }
                                        else -> {
                                            Base64Utils.decode(result.toString()).toString(Charsets.UTF_8)
                                        }
                                    }
                                    Mloger.d("host: " + host + "\ndata: " + dataStr)
                                    // This step uses api.gson rather than a new Gson, and with
                                    // TypeToken<Any> it yields maps, lists, strings or numbers.
                                    api.gson.fromJson<Any>(dataStr, object : TypeToken<Any>() {}.type)
                                }
                                else -> {
                                    Gson().fromJson<Any>(result, object : TypeToken<Any>() {}.type)
                                }
                            }
                            // Placed inside the try, so an exception from the success handler is
                            // caught and reported through onFail as well.
                            back.onSuss?.invoke(data, resultMsg)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Mloger.e("长连接消息解析失败$e")
                            back.onFail?.invoke(HttpCons.ERROR_CODE, HttpCons.ERROR_NET, null)
                        }
                    }
                }
            }
            // String results are ignored
            is String -> {
            }
            else -> {
                // A Kotlin null result ends up here too, because it is neither a JsonElement nor a
                // String.
                back.onSuss?.invoke(null, resultMsg)
            }
        }
    }
}
