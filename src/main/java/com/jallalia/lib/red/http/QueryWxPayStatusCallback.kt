/*
 * Parses a socket response for a WeChat pay status query and reports it through the SocketDataBack
 * hooks. A non-null JsonElement is either decoded then parsed with api.gson when cmdOP is 0xfc, or
 * parsed straight from the tree with a new Gson. Exceptions from either path become onFail. JSON
 * null and non-String other results succeed with a null bean.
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

internal class QueryWxPayStatusCallback(private val back:SocketDataBack<Any>,private val cmdOP:Int,private val host:String,private val api:BaseSocketApi):Function2<Any?, String, Unit>{
    override fun invoke(result: Any?, msg: String) {
        if(result is JsonElement){
            if(result.isJsonNull){
                back.onSuss?.invoke(null,msg)
            }else{
                try {
                    // The cmdOP check alone picks the path; host matters only inside the decode
                    // branch.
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
                        // The decoded UTF-8 text goes through api.gson with the Raw TypeToken; the
                        // other branch uses the Json TypeToken.
                        api.gson.fromJson<Any>(data, QueryWxPayStatusRawType().type)
                    }else{
                        Gson().fromJson<Any>(result, QueryWxPayStatusJsonType().type)
                    }
                    back.onSuss?.invoke(bean,msg)
                }catch (e:Exception){
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    back.onFail?.invoke(HttpCons.ERROR_CODE,HttpCons.ERROR_NET,null)
                }
            }
        }else{
            // A String result triggers no callback, while null or any other type yields onSuss
            // with a null bean.
            if(result !is String){
                back.onSuss?.invoke(null,msg)
            }
        }
    }
}
