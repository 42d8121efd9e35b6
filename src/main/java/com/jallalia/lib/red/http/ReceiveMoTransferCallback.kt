/*
 * Parses the socket response to a receive-transfer request and reports the bean through
 * SocketDataBack. For non-null JSON, cmdOP 0xfc means decoding the element's text, by zstd or
 * Base64 depending on host, then parsing with api.gson. Other cmdOP values parse the tree with a
 * fresh Gson. JSON null, and non-String results, succeed with a null bean.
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

internal class ReceiveMoTransferCallback(private val back:SocketDataBack<Any>,private val cmdOP:Int,private val host:String,private val api:BaseSocketApi):Function2<Any?, String, Unit>{
    override fun invoke(result: Any?, msg: String) {
        if(result is JsonElement){
            if(result.isJsonNull){
                back.onSuss?.invoke(null,msg)
            }else{
                try {
                    // Comparing against 0xfc is the only switch between decoded text and direct
                    // JSON parsing.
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
                        api.gson.fromJson<Any>(data, ReceiveMoTransferRawType().type)
                    }else{
                        Gson().fromJson<Any>(result, ReceiveMoTransferJsonType().type)
                    }
                    back.onSuss?.invoke(bean,msg)
                }catch (e:Exception){
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    back.onFail?.invoke(HttpCons.ERROR_CODE,HttpCons.ERROR_NET,null)
                }
            }
        }else{
            // When the result is a String, the caller receives neither success nor failure from
            // this callback.
            if(result !is String){
                back.onSuss?.invoke(null,msg)
            }
        }
    }
}
