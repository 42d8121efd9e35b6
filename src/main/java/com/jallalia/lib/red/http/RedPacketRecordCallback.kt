/*
 * Parses the socket response for red packet records and hands the bean to SocketDataBack. A
 * non-null JsonElement with cmdOP 0xfc is decoded to text, by zstd or Base64 depending on host,
 * then parsed by api.gson. Any other cmdOP is parsed from the tree by a new Gson. JSON null, and
 * results that are neither JSON nor String, succeed with a null bean.
 */
package com.jallalia.lib.red.http

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.utlis.ZstdHelper
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.text.Charsets

internal class RedPacketRecordCallback(private val back:SocketDataBack<Any>,private val cmdOP:Int,private val host:String,private val api:BaseSocketApi):Function2<Any?, String, Unit>{
    override fun invoke(result: Any?, msg: String) {
        if(result is JsonElement){
            if(result.isJsonNull){
                back.onSuss?.invoke(null,msg)
            }else{
                try {
                    // Only this cmdOP takes the text-decoding path; every other value is treated
                    // as a plain JSON tree.
                    val bean = if(cmdOP == 0xfc){
                        // Encoded payload: zstd for the bulk list hosts, Base64 otherwise
                        val data = when (host) {
                            "/group/members",
                            "/relation/friends",
                            "/message/group/msg_read_list",
                                -> {
                                ZstdHelper.parse(result.toString())
                            }
                            else -> {
                                Base64Utils.decode(result.toString()).toString(Charsets.UTF_8)
                            }
                        }
                        Mloger.d("host: $host\ndata: $data")
                        // The decoded string is parsed by api.gson into the Raw type, while the
                        // direct branch uses the Json type.
                        api.gson.fromJson<Any>(data, RedPacketRecordRawType().type)
                    }else{
                        Gson().fromJson<Any>(result, RedPacketRecordJsonType().type)
                    }
                    back.onSuss?.invoke(bean,msg)
                }catch (e:Exception){
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    back.onFail?.invoke(HttpCons.ERROR_CODE,HttpCons.ERROR_NET,null)
                }
            }
        }else{
            // A String result gets no callback here; null or any other non-JSON type gets onSuss
            // with a null bean.
            if(result !is String){
                back.onSuss?.invoke(null,msg)
            }
        }
    }
}
