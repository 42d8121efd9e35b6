/*
 * Sends the Alipay red-packet requests over the long-lived socket and gives each caller a
 * SocketDataBack that receives the parsed reply later. Every method builds its parameters from the
 * inherited map, wraps them with the endpoint path, the inherited outTimer and cmdOP in a
 * BaseTaskWrapper, attaches success and failure handlers, queues the wrapper with
 * SocketClient.sendTask and returns the holder at once. Replies on opcode 252 are decoded to text
 * before Gson turns them into the method's result type. Decoding or parsing errors become onFail
 * calls with HttpCons.ERROR_CODE and HttpCons.ERROR_NET.
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.AliRedInfo
import com.jallalia.lib.red.bean.CreateAliPayRedResp
import com.jallalia.lib.red.bean.RequestAliPayAuthResp
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.text.Charsets

object AliPaySocketApi : BaseSocketApi() {
    /**
     * Every request reads this opcode when it is made. Because it is a var, a change here affects
     * only requests made afterwards.
     */
    override var cmdOP = 252
    /**
     * 发送支付宝红包时检测是否已经授权
     */
    fun requestAliPayAuth(): SocketDataBack<RequestAliPayAuthResp> {
        // Endpoint path sent with the task. It is also compared with the three paths below to
        // choose between Base64 and ZstdHelper decoding.
        val host = "/ali_red_packet/user_auth_sign"
        // Parameters come from the inherited map property. This call adds no keys of its own
        // before sending it.
        val params = map
        // Holder returned to the caller. Its onSuss and onFail are read only when a reply is
        // handled, so handlers the caller sets after this method returns are still used if they
        // are set before the reply is processed.
        val baseHttpDataBack = SocketDataBack<RequestAliPayAuthResp>()
        // Copying cmdOP into a local fixes the opcode for both the wrapper and the decoding check
        // below, so the two stay in agreement even if cmdOP changes while the request is in
        // flight.
        val op = cmdOP
        val wrapper = BaseTaskWrapper(host, params, outTimer, op, true)
        // The reply may be a JsonElement, a String or some other value, and each kind is routed
        // differently below.
        wrapper.setOnSuss { result, msg ->
            if (result is JsonElement) {
                // A JSON null body is reported as success with a null result and skips decoding
                // entirely.
                if (result.isJsonNull) {
                    baseHttpDataBack.onSuss?.invoke(null, msg)
                    return@setOnSuss
                }

                try {
                    // With op 252 the payload is treated as encoded text. Any other op lets a
                    // fresh Gson instance read the JsonElement tree directly instead of using the
                    // inherited gson.
                    val resultMethod = if (op == 252) {
                        // 252 通道返回的数据经过编码，先解码再解析
                        val data = if (host != "/group/members" && host != "/relation/friends"
                            && host != "/message/group/msg_read_list"
                        ) {
                            // This endpoint is not one of the three listed paths, so this Base64
                            // branch is the one taken. The element's string form is
                            // Base64-decoded, and the bytes are read as UTF-8 JSON text.
                            String(Base64Utils.decode(result.toString()), Charsets.UTF_8)
                        } else {
                            // Only the three listed paths reach this branch, which hands the
                            // element's string form to ZstdHelper.parse to get the text.
                            ZstdHelper.parse(result.toString())
                        }
                        // Logs the decoded text together with its path at debug level, so the
                        // whole reply body ends up in the log.
                        Mloger.d("host: $host\ndata: $data")
                        // Parses with the inherited gson. A body that cannot be read as
                        // RequestAliPayAuthResp throws, and the catch below handles it.
                        gson.fromJson<RequestAliPayAuthResp>(data, object : TypeToken<RequestAliPayAuthResp>() {}.type)
                    } else
                        Gson().fromJson<RequestAliPayAuthResp>(result, object : TypeToken<RequestAliPayAuthResp>() {}.type)
                    // Delivers the parsed object along with the server's msg. If the caller never
                    // set onSuss, the result is dropped without notice.
                    baseHttpDataBack.onSuss?.invoke(resultMethod, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    // Any decode or parse exception goes to onFail with the fixed
                    // HttpCons.ERROR_CODE, HttpCons.ERROR_NET and null data. The exception itself
                    // reaches only the stack trace and the log.
                    baseHttpDataBack.onFail?.invoke(HttpCons.ERROR_CODE, HttpCons.ERROR_NET, null)
                }
            } else if (result !is String) {
                // A reply that is neither a JsonElement nor a String counts as success with a null
                // result. A String reply matches neither branch, so neither callback runs for it.
                baseHttpDataBack.onSuss?.invoke(null, msg)
            }
        }.setOnFail { failCode, failMsg, failData ->
            baseHttpDataBack.onFail?.invoke(failCode, failMsg, if (failData is JsonElement) failData else null)
        }
        // Queues the task. The reply is handled later by the handlers above, so the return below
        // does not wait for it.
        SocketClient.sendTask(wrapper)

        return baseHttpDataBack
    }

    /**
     * 处理支付宝红包授权逻辑
     */
    fun submitAliPayAuth(authCode: String): SocketDataBack<Any> {
        val host = "/ali_red_packet/user_auth_handle"
        val params = map
        // The authorization code is the only key this call adds to the map before sending.
        params["auth_code"] = authCode
        val baseHttpDataBack = SocketDataBack<Any>()
        val op = cmdOP
        val wrapper = BaseTaskWrapper(host, params, outTimer, op, true)
        wrapper.setOnSuss { result, msg ->
            if (result is JsonElement) {
                if (result.isJsonNull) {
                    baseHttpDataBack.onSuss?.invoke(null, msg)
                    return@setOnSuss
                }

                try {
                    val resultMethod = if (op == 252) {
                        // 252 通道返回的数据经过编码，先解码再解析
                        val data = if (host != "/group/members" && host != "/relation/friends"
                            && host != "/message/group/msg_read_list"
                        ) {
                            String(Base64Utils.decode(result.toString()), Charsets.UTF_8)
                        } else {
                            ZstdHelper.parse(result.toString())
                        }
                        Mloger.d("host: $host\ndata: $data")
                        // With TypeToken<Any>, Gson yields generic values such as maps, lists,
                        // strings, doubles or booleans rather than a bean. Callers must therefore
                        // inspect or cast what they receive.
                        gson.fromJson<Any>(data, object : TypeToken<Any>() {}.type)
                    } else
                        Gson().fromJson<Any>(result, object : TypeToken<Any>() {}.type)
                    baseHttpDataBack.onSuss?.invoke(resultMethod, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    baseHttpDataBack.onFail?.invoke(HttpCons.ERROR_CODE, HttpCons.ERROR_NET, null)
                }
            } else if (result !is String) {
                baseHttpDataBack.onSuss?.invoke(null, msg)
            }
        }.setOnFail { failCode, failMsg, failData ->
            baseHttpDataBack.onFail?.invoke(failCode, failMsg, if (failData is JsonElement) failData else null)
        }
        SocketClient.sendTask(wrapper)
        return baseHttpDataBack
    }

    /**
     * 创建支付宝红包
     */
    fun createAliRedPacked(amount: Int, remark: String, targetId: Long): SocketDataBack<CreateAliPayRedResp> {
        val host = "/ali_red_packet/send"
        val params = map
        // Example: createAliRedPacked(100, "hi", 42L) puts amount 100, remark "hi" and
        // target_user_id 42 into the map exactly as given, with no unit or type conversion here.
        params.put("amount", amount)
        params.put("remark", remark)
        params.put("target_user_id", targetId)
        val baseHttpDataBack = SocketDataBack<CreateAliPayRedResp>()
        val op = cmdOP
        val wrapper = BaseTaskWrapper(host, params, outTimer, op, true)
        wrapper.setOnSuss { result, msg ->
            if (result is JsonElement) {
                if (result.isJsonNull) {
                    baseHttpDataBack.onSuss?.invoke(null, msg)
                    return@setOnSuss
                }

                try {
                    val resultMethod = if (op == 252) {
                        // 252 通道返回的数据经过编码，先解码再解析
                        val data = if (host != "/group/members" && host != "/relation/friends"
                            && host != "/message/group/msg_read_list"
                        ) {
                            String(Base64Utils.decode(result.toString()), Charsets.UTF_8)
                        } else {
                            ZstdHelper.parse(result.toString())
                        }
                        Mloger.d("host: $host\ndata: $data")
                        // The decoded text is parsed into CreateAliPayRedResp. A null JSON body
                        // never gets here, because the check above already passes null to onSuss.
                        gson.fromJson<CreateAliPayRedResp>(data, object : TypeToken<CreateAliPayRedResp>() {}.type)
                    } else
                        Gson().fromJson<CreateAliPayRedResp>(result, object : TypeToken<CreateAliPayRedResp>() {}.type)
                    // The caller receives the created packet's response object here and, in the
                    // methods below, can report the outcome with submitAliRedResult using an order
                    // number.
                    baseHttpDataBack.onSuss?.invoke(resultMethod, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    baseHttpDataBack.onFail?.invoke(HttpCons.ERROR_CODE, HttpCons.ERROR_NET, null)
                }
            } else if (result !is String) {
                baseHttpDataBack.onSuss?.invoke(null, msg)
            }
        }.setOnFail { failCode, failMsg, failData ->
            baseHttpDataBack.onFail?.invoke(failCode, failMsg, if (failData is JsonElement) failData else null)
        }
        SocketClient.sendTask(wrapper)

        return baseHttpDataBack
    }


    /**
     * 提交支付宝红包发送的结果
     */
    fun submitAliRedResult(orderNo: String, status: Boolean, desc: String): SocketDataBack<String> {
        val host = "/ali_red_packet/send_handle"
        val params = map
        params.put("order_no", orderNo)
        // The Boolean status is put into the map as is, so it is sent as true or false rather than
        // as a number or string.
        params.put("status", status)
        params.put("desc", desc)
        val baseHttpDataBack = SocketDataBack<String>()
        val op = cmdOP
        val wrapper = BaseTaskWrapper(host, params, outTimer, op, true)
        wrapper.setOnSuss { result, msg ->
            if (result is JsonElement) {
                if (result.isJsonNull) {
                    baseHttpDataBack.onSuss?.invoke(null, msg)
                    return@setOnSuss
                }

                try {
                    val resultMethod = if (op == 252) {
                        // 252 通道返回的数据经过编码，先解码再解析
                        val data = if (host != "/group/members" && host != "/relation/friends"
                            && host != "/message/group/msg_read_list"
                        ) {
                            String(Base64Utils.decode(result.toString()), Charsets.UTF_8)
                        } else {
                            ZstdHelper.parse(result.toString())
                        }
                        Mloger.d("host: $host\ndata: $data")
                        // Reading into String succeeds when the decoded text is a JSON string or
                        // another primitive that Gson's String adapter accepts. An object or array
                        // body makes Gson throw, and that ends in the onFail call below.
                        gson.fromJson<String>(data, object : TypeToken<String>() {}.type)
                    } else
                        Gson().fromJson<String>(result, object : TypeToken<String>() {}.type)
                    baseHttpDataBack.onSuss?.invoke(resultMethod, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    baseHttpDataBack.onFail?.invoke(HttpCons.ERROR_CODE, HttpCons.ERROR_NET, null)
                }
            } else if (result !is String) {
                baseHttpDataBack.onSuss?.invoke(null, msg)
            }
        }.setOnFail { failCode, failMsg, failData ->
            baseHttpDataBack.onFail?.invoke(failCode, failMsg, if (failData is JsonElement) failData else null)
        }
        SocketClient.sendTask(wrapper)

        return baseHttpDataBack
    }

    /**
     * 领取支付宝红包
     */
    fun receiveAliRedPacked(orderNo: String): SocketDataBack<AliRedInfo> {
        val host = "/ali_red_packet/receive"
        val params = map
        // Only order_no is sent. queryRedInfo below sends the same single key to a different path
        // and parses the same AliRedInfo type.
        params.put("order_no", orderNo)
        val baseHttpDataBack = SocketDataBack<AliRedInfo>()
        val op = cmdOP
        val wrapper = BaseTaskWrapper(host, params, outTimer, op, true)
        wrapper.setOnSuss { result, msg ->
            if (result is JsonElement) {
                if (result.isJsonNull) {
                    baseHttpDataBack.onSuss?.invoke(null, msg)
                    return@setOnSuss
                }

                try {
                    val resultMethod = if (op == 252) {
                        // 252 通道返回的数据经过编码，先解码再解析
                        val data = if (host != "/group/members" && host != "/relation/friends"
                            && host != "/message/group/msg_read_list"
                        ) {
                            String(Base64Utils.decode(result.toString()), Charsets.UTF_8)
                        } else {
                            ZstdHelper.parse(result.toString())
                        }
                        Mloger.d("host: $host\ndata: $data")
                        // A body whose fields do not fit AliRedInfo can throw here. Any fields
                        // missing from the body are left at whatever defaults AliRedInfo gives
                        // them.
                        gson.fromJson<AliRedInfo>(data, object : TypeToken<AliRedInfo>() {}.type)
                    } else
                        Gson().fromJson<AliRedInfo>(result, object : TypeToken<AliRedInfo>() {}.type)
                    baseHttpDataBack.onSuss?.invoke(resultMethod, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    baseHttpDataBack.onFail?.invoke(HttpCons.ERROR_CODE, HttpCons.ERROR_NET, null)
                }
            } else if (result !is String) {
                baseHttpDataBack.onSuss?.invoke(null, msg)
            }
        }.setOnFail { failCode, failMsg, failData ->
            baseHttpDataBack.onFail?.invoke(failCode, failMsg, if (failData is JsonElement) failData else null)
        }
        SocketClient.sendTask(wrapper)

        return baseHttpDataBack
    }

    /**
     * 查询支付宝红包详情
     */
    fun queryRedInfo(orderNo: String): SocketDataBack<AliRedInfo> {
        // Same request shape as receiveAliRedPacked, differing only in this path. Neither call
        // changes the other's parameters unless the inherited map is shared between calls.
        val host = "/ali_red_packet/info"
        val params = map
        params.put("order_no", orderNo)
        val baseHttpDataBack = SocketDataBack<AliRedInfo>()
        val op = cmdOP
        val wrapper = BaseTaskWrapper(host, params, outTimer, op, true)
        wrapper.setOnSuss { result, msg ->
            if (result is JsonElement) {
                if (result.isJsonNull) {
                    baseHttpDataBack.onSuss?.invoke(null, msg)
                    return@setOnSuss
                }

                try {
                    val resultMethod = if (op == 252) {
                        // 252 通道返回的数据经过编码，先解码再解析
                        val data = if (host != "/group/members" && host != "/relation/friends"
                            && host != "/message/group/msg_read_list"
                        ) {
                            String(Base64Utils.decode(result.toString()), Charsets.UTF_8)
                        } else {
                            ZstdHelper.parse(result.toString())
                        }
                        Mloger.d("host: $host\ndata: $data")
                        // The reply is parsed into AliRedInfo through the same Base64-then-Gson
                        // path as receiveAliRedPacked.
                        gson.fromJson<AliRedInfo>(data, object : TypeToken<AliRedInfo>() {}.type)
                    } else
                        Gson().fromJson<AliRedInfo>(result, object : TypeToken<AliRedInfo>() {}.type)
                    baseHttpDataBack.onSuss?.invoke(resultMethod, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    // As in every method here, a parse failure turns into this fixed error pair.
                    // Callers cannot tell it apart from a network failure reported with the same
                    // constants.
                    baseHttpDataBack.onFail?.invoke(HttpCons.ERROR_CODE, HttpCons.ERROR_NET, null)
                }
            } else if (result !is String) {
                baseHttpDataBack.onSuss?.invoke(null, msg)
            }
        }.setOnFail { failCode, failMsg, failData ->
            baseHttpDataBack.onFail?.invoke(failCode, failMsg, if (failData is JsonElement) failData else null)
        }
        // Queues the query. The caller gets the holder immediately and learns the result only
        // through the callbacks set on it.
        SocketClient.sendTask(wrapper)

        return baseHttpDataBack
    }
}
