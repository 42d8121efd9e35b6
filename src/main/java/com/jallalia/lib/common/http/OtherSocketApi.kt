/*
 * Sends a fixed set of requests over the shared long-lived socket: fetching conversion ads,
 * reporting an ad click, and reporting official-feed, share, share-record and single voice-call
 * statistics. Each method follows the same steps. It fills a parameter map, wraps it in a
 * BaseTaskWrapper with a route string and the command taken from cmdOP, registers success and
 * failure handlers, hands the task to SocketClient, and returns a SocketDataBack right away. The
 * reply later reaches the caller through that object's onSuss or onFail. When the command is 252,
 * the reply payload is Base64-decoded text that is parsed with the inherited gson.
 */
package com.jallalia.lib.common.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.common.bean.BeanConversionAd
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.AppUtils
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger

/**
 * 长连接接口: 转化广告与统计上报
 */
object OtherSocketApi : BaseSocketApi() {

    /**
     * Read when each request is built, not when the reply arrives, so changing it affects only
     * tasks created afterward; 252 also selects the Base64 decoding branch in every success
     * handler.
     */
    override var cmdOP: Int = 252

    /**
     * 转化的广告
     * region = 位置
     * ver = 客户端版本号
     * source = 渠道
     */
    fun adMulAd(region: String): SocketDataBack<MutableList<BeanConversionAd>> {
        // Values are typed Any? so a null channel lookup can still be stored; here "os" is the
        // string "1", while the analysis methods put the integer 1.
        val map: MutableMap<String, Any?> = hashMapOf()
        map["region"] = region
        map["os"] = "1"
        // The numeric version code is sent as its decimal string, not as a number.
        map["ver"] = AppUtils.getAppVersionCode().toString()
        // The channel is read from the app's meta-data under this key.
        map["source"] = AppUtils.getMateDataKey("UMENG_CHANNEL") //渠道信息
        return SocketDataBack<MutableList<BeanConversionAd>>().let {
            // Captured into a local so that the handler compares against the command the task was
            // actually sent with.
            val cmd = cmdOP
            val host = "/ad/mulAd"
            // The route, parameters, the inherited outTimer and the command all travel with the
            // task; the handlers below are attached to this same wrapper.
            val taskWrapper = BaseTaskWrapper(host, map, outTimer, cmd, true)
            // The success payload arrives untyped. A JsonElement is decoded and parsed, a String
            // is ignored, and anything else is reported as a success with null data.
            taskWrapper.setOnSuss { data, msg ->
                if (data is JsonElement) {
                    // An explicit JSON null means success with no list, so the caller must handle
                    // a null result even when the request succeeded.
                    if (data.isJsonNull) {
                        it.onSuss?.invoke(null, msg)
                        return@setOnSuss
                    }
                    try {
                        // With command 252 the element's text is Base64-decoded and then parsed;
                        // with any other command the element is mapped directly by a fresh Gson.
                        val dataBack: MutableList<BeanConversionAd>? = if (cmd == 252) {
                            // 这几个接口的数据为 Zstd 压缩, 其余为 Base64
                            val s = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") ZstdHelper.parse(data.toString()) else Base64Utils.decode(data.toString()).let { byteArray ->
                                String(byteArray)
                            }
                            Mloger.d("host: $host\ndata: $s")
                            // The anonymous TypeToken subclass keeps the full generic type, so
                            // Gson builds BeanConversionAd elements instead of plain maps.
                            gson.fromJson(s, object : TypeToken<MutableList<BeanConversionAd>>() {}.type)
                        } else {
                            Gson().fromJson(data, object : TypeToken<MutableList<BeanConversionAd>>() {}.type)
                        }
                        it.onSuss?.invoke(dataBack, msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        // Decoding or parsing exceptions never reach the caller; they become a
                        // failure with the fixed HttpCons error pair and no data.
                        it.onFail?.invoke(HttpCons.ERROR_CODE, HttpCons.ERROR_NET, null)
                    }
                } else if (data is String) {
                } else {
                    // Non-JSON, non-String payloads, including a null payload, are passed on as a
                    // success with null data.
                    it.onSuss?.invoke(null, msg)
                }
            }.setOnFail { errorCode, errorMsg, data ->
                it.onFail?.invoke(errorCode, errorMsg, if (data is JsonElement) {
                    data
                } else {
                    null
                })
            }
            // Sent only after both handlers are registered on the wrapper, so a reply always finds
            // them in place; the call does not wait for the reply.
            SocketClient.sendTask(taskWrapper)
            // The handlers read onSuss and onFail from this object when the reply comes, so the
            // caller attaches them to the returned value; an unset callback is skipped by the safe
            // call.
            it
        }
    }

    /**
     * 转化的广告点击
     * id = 点击的广告ID
     */
    fun adMulClick(id: Long): SocketDataBack<Any> {
        val map: MutableMap<String, Any?> = hashMapOf()
        // The Long id is sent as its decimal string, for example 42L becomes "42".
        map["id"] = id.toString()
        return SocketDataBack<Any>().let {
            val cmd = cmdOP
            val host = "/ad/mulClick"
            val taskWrapper = BaseTaskWrapper(host, map, outTimer, cmd, true)
            taskWrapper.setOnSuss { data, msg ->
                if (data is JsonElement) {
                    if (data.isJsonNull) {
                        it.onSuss?.invoke(null, msg)
                        return@setOnSuss
                    }
                    try {
                        val dataBack: Any? = if (cmd == 252) {
                            // 这几个接口的数据为 Zstd 压缩, 其余为 Base64
                            val s = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") ZstdHelper.parse(data.toString()) else Base64Utils.decode(data.toString()).let { byteArray ->
                                String(byteArray)
                            }
                            Mloger.d("host: $host\ndata: $s")
                            // Parsing into Any yields Gson's generic tree: objects become maps,
                            // arrays become lists, and JSON numbers come back as Double.
                            gson.fromJson(s, object : TypeToken<Any>() {}.type)
                        } else {
                            Gson().fromJson(data, object : TypeToken<Any>() {}.type)
                        }
                        it.onSuss?.invoke(dataBack, msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        // Same conversion of parse exceptions into the fixed error pair as in
                        // adMulAd.
                        it.onFail?.invoke(HttpCons.ERROR_CODE, HttpCons.ERROR_NET, null)
                    }
                } else if (data is String) {
                } else {
                    it.onSuss?.invoke(null, msg)
                }
            }.setOnFail { errorCode, errorMsg, data ->
                it.onFail?.invoke(errorCode, errorMsg, if (data is JsonElement) {
                    data
                } else {
                    null
                })
            }
            SocketClient.sendTask(taskWrapper)
            it
        }
    }


    /**
     * 上报APP官方动态统计
     */
    fun analysisOfficial(type: MaidianOfficialType): SocketDataBack<Any> {
        val map: MutableMap<String, Any?> = hashMapOf()
        // Unlike adMulAd, "os" is stored as the integer 1 here, so it serializes as a number
        // rather than a string.
        map["os"] = 1
        // The enum's value field is sent, not its name.
        map["official_type"] = type.value
        // With no logged-in user id the report still goes out, using 0 as the user id.
        map["user_id"] = UserInfoUtils.getInstance().userId ?: 0L
        return SocketDataBack<Any>().let {
            val cmd = cmdOP
            val host = "/analysis/official"
            val taskWrapper = BaseTaskWrapper(host, map, outTimer, cmd, true)
            taskWrapper.setOnSuss { data, msg ->
                if (data is JsonElement) {
                    if (data.isJsonNull) {
                        it.onSuss?.invoke(null, msg)
                        return@setOnSuss
                    }
                    try {
                        val dataBack: Any? = if (cmd == 252) {
                            // 这几个接口的数据为 Zstd 压缩, 其余为 Base64
                            val s = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") ZstdHelper.parse(data.toString()) else Base64Utils.decode(data.toString()).let { byteArray ->
                                String(byteArray)
                            }
                            Mloger.d("host: $host\ndata: $s")
                            gson.fromJson(s, object : TypeToken<Any>() {}.type)
                        } else {
                            // Only reached when cmdOP is no longer 252 at the time the request is
                            // built.
                            Gson().fromJson(data, object : TypeToken<Any>() {}.type)
                        }
                        it.onSuss?.invoke(dataBack, msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        it.onFail?.invoke(HttpCons.ERROR_CODE, HttpCons.ERROR_NET, null)
                    }
                } else if (data is String) {
                } else {
                    it.onSuss?.invoke(null, msg)
                }
            }.setOnFail { errorCode, errorMsg, data ->
                it.onFail?.invoke(errorCode, errorMsg, if (data is JsonElement) {
                    data
                } else {
                    null
                })
            }
            SocketClient.sendTask(taskWrapper)
            it
        }
    }


    /**
     * 上报分享统计
     */
    fun analysisShare(type: MaidianShareType): SocketDataBack<Any> {
        val map: MutableMap<String, Any?> = hashMapOf()
        map["os"] = 1
        // The share type is sent as the enum's value, with the same os and user_id fallback as
        // analysisOfficial.
        map["share_type"] = type.value
        map["user_id"] = UserInfoUtils.getInstance().userId ?: 0L
        return SocketDataBack<Any>().let {
            val cmd = cmdOP
            val host = "/analysis/share"
            val taskWrapper = BaseTaskWrapper(host, map, outTimer, cmd, true)
            taskWrapper.setOnSuss { data, msg ->
                if (data is JsonElement) {
                    if (data.isJsonNull) {
                        it.onSuss?.invoke(null, msg)
                        return@setOnSuss
                    }
                    try {
                        val dataBack: Any? = if (cmd == 252) {
                            // 这几个接口的数据为 Zstd 压缩, 其余为 Base64
                            val s = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") ZstdHelper.parse(data.toString()) else Base64Utils.decode(data.toString()).let { byteArray ->
                                String(byteArray)
                            }
                            Mloger.d("host: $host\ndata: $s")
                            gson.fromJson(s, object : TypeToken<Any>() {}.type)
                        } else {
                            Gson().fromJson(data, object : TypeToken<Any>() {}.type)
                        }
                        it.onSuss?.invoke(dataBack, msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        it.onFail?.invoke(HttpCons.ERROR_CODE, HttpCons.ERROR_NET, null)
                    }
                } else if (data is String) {
                } else {
                    it.onSuss?.invoke(null, msg)
                }
            }.setOnFail { errorCode, errorMsg, data ->
                it.onFail?.invoke(errorCode, errorMsg, if (data is JsonElement) {
                    data
                } else {
                    null
                })
            }
            SocketClient.sendTask(taskWrapper)
            it
        }
    }


    /**
     * 上报分享记录
     */
    fun analysisShareRecord(): SocketDataBack<Any> {
        // No parameters are added; the route alone identifies the report.
        val map: MutableMap<String, Any?> = hashMapOf()
        return SocketDataBack<Any>().let {
            val cmd = cmdOP
            val host = "/analysis/share_record"
            // Apart from the route, the request is identical to the other analysis calls, so the
            // server sees an empty parameter map.
            val taskWrapper = BaseTaskWrapper(host, map, outTimer, cmd, true)
            taskWrapper.setOnSuss { data, msg ->
                if (data is JsonElement) {
                    if (data.isJsonNull) {
                        it.onSuss?.invoke(null, msg)
                        return@setOnSuss
                    }
                    try {
                        val dataBack: Any? = if (cmd == 252) {
                            // 这几个接口的数据为 Zstd 压缩, 其余为 Base64
                            val s = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") ZstdHelper.parse(data.toString()) else Base64Utils.decode(data.toString()).let { byteArray ->
                                String(byteArray)
                            }
                            Mloger.d("host: $host\ndata: $s")
                            gson.fromJson(s, object : TypeToken<Any>() {}.type)
                        } else {
                            Gson().fromJson(data, object : TypeToken<Any>() {}.type)
                        }
                        // The parsed value is delivered unchanged; callers that ignore the result
                        // can leave onSuss unset.
                        it.onSuss?.invoke(dataBack, msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        it.onFail?.invoke(HttpCons.ERROR_CODE, HttpCons.ERROR_NET, null)
                    }
                } else if (data is String) {
                } else {
                    it.onSuss?.invoke(null, msg)
                }
            }.setOnFail { errorCode, errorMsg, data ->
                it.onFail?.invoke(errorCode, errorMsg, if (data is JsonElement) {
                    data
                } else {
                    null
                })
            }
            SocketClient.sendTask(taskWrapper)
            it
        }
    }

    /**
     * 上报单聊语音通话
     * user_id 发起人
     * receiver_id 接收人
     * room 房间号
     * voice_duration 通话时长
     */
    fun reportSingleVoiceRtc(userId: Long, receiverId: Long, room: String, voiceDuration: Int): SocketDataBack<Any> {
        val map: MutableMap<String, Any?> = hashMapOf()
        // All four values are stored with their Kotlin types, so the ids go out as numbers and the
        // room goes out as a string.
        map["user_id"] = userId
        map["receiver_id"] = receiverId
        map["room"] = room
        // The duration is sent exactly as the caller passed it, with no unit conversion or range
        // check.
        map["voice_duration"] = voiceDuration
        return SocketDataBack<Any>().let {
            val cmd = cmdOP
            val host = "/analysis/single_voice"
            val taskWrapper = BaseTaskWrapper(host, map, outTimer, cmd, true)
            taskWrapper.setOnSuss { data, msg ->
                if (data is JsonElement) {
                    if (data.isJsonNull) {
                        it.onSuss?.invoke(null, msg)
                        return@setOnSuss
                    }
                    try {
                        val dataBack: Any? = if (cmd == 252) {
                            // 这几个接口的数据为 Zstd 压缩, 其余为 Base64
                            val s = if (host == "/group/members" || host == "/relation/friends" || host == "/message/group/msg_read_list") ZstdHelper.parse(data.toString()) else Base64Utils.decode(data.toString()).let { byteArray ->
                                String(byteArray)
                            }
                            Mloger.d("host: $host\ndata: $s")
                            gson.fromJson(s, object : TypeToken<Any>() {}.type)
                        } else {
                            Gson().fromJson(data, object : TypeToken<Any>() {}.type)
                        }
                        // Reached only after the payload decodes and parses without error; any
                        // exception diverts to onFail instead.
                        it.onSuss?.invoke(dataBack, msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Mloger.e("长连接消息解析失败$e")
                        it.onFail?.invoke(HttpCons.ERROR_CODE, HttpCons.ERROR_NET, null)
                    }
                } else if (data is String) {
                } else {
                    it.onSuss?.invoke(null, msg)
                }
            }.setOnFail { errorCode, errorMsg, data ->
                it.onFail?.invoke(errorCode, errorMsg, if (data is JsonElement) {
                    data
                } else {
                    null
                })
            }
            // As with every method here, the task is queued and the SocketDataBack is returned
            // before any reply comes back.
            SocketClient.sendTask(taskWrapper)
            it
        }
    }


}
