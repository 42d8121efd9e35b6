/*
 * Turns a socket response into a version-two wallet-config bean and reports it through the
 * SocketDataBack hooks. For a non-null JsonElement, cmdOP 0xfc selects decoding the text, then
 * parsing it with api.gson. Any other cmdOP parses the tree with a new default Gson. JSON null,
 * and results that are neither JSON nor String, succeed with a null bean.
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

internal class QueryMoWalletConfigV2Callback(private val back:SocketDataBack<Any>,private val cmdOP:Int,private val host:String,private val api:BaseSocketApi):Function2<Any?, String, Unit>{
    override fun invoke(result: Any?, msg: String) {
        if(result is JsonElement){
            if(result.isJsonNull){
                back.onSuss?.invoke(null,msg)
            }else{
                try {
                    // The chosen TypeToken differs per branch: the Raw type for decoded text and
                    // the Json type for the direct tree.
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
                        // Parsing uses api.gson, so its settings affect only the decoded path and
                        // not the line-89 branch.
                        api.gson.fromJson<Any>(data, MoWalletConfigV2RawType().type)
                    }else{
                        Gson().fromJson<Any>(result, MoWalletConfigV2JsonType().type)
                    }
                    back.onSuss?.invoke(bean,msg)
                }catch (e:Exception){
                    e.printStackTrace()
                    Mloger.e("长连接消息解析失败$e")
                    back.onFail?.invoke(HttpCons.ERROR_CODE,HttpCons.ERROR_NET,null)
                }
            }
        }else{
            // String results fall through silently, with neither onSuss nor onFail being called.
            if(result !is String){
                back.onSuss?.invoke(null,msg)
            }
        }
    }
}
