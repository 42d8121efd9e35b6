/*
 * Base64-decodes a String response to UTF-8 JSON, parses it into a BeanOrderStatus with api.gson,
 * and passes it to onSuss. Decode or parse exceptions become onFail with HttpCons.ERROR_CODE.
 */
package com.jallalia.lib.red.http

import android.text.TextUtils
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanOrderStatus
import com.jallalia.utlis.Base64Utils
import com.tencent.mars.xlog.Mloger
import kotlin.text.Charsets

internal class QueryPayStatusCallback(private val host:String, private val api:BaseSocketApi, private val back:SocketDataBack<Any>):Function2<Any?, String, Unit>{
    override fun invoke(result: Any?, msg: String) {
        if(result is String){
            try {
                val data = Base64Utils.decode(result).toString(Charsets.UTF_8)
                Mloger.d("host: $host\ndata: $data")
                val clsBean = api.gson.fromJson<BeanOrderStatus>(data,QueryPayStatusType().type)
                back.onSuss?.invoke(clsBean,msg)
            }catch (e: Exception){
                back.onFail?.invoke(HttpCons.ERROR_CODE,HttpCons.ERROR_NET,null)
            }
        }else{
            // Any non-String result, including null, is still a success with a null bean; an empty
            // msg is replaced by HttpCons.ERROR_NET so a message is always sent.
            back.onSuss?.invoke(null,if(TextUtils.isEmpty(msg)) HttpCons.ERROR_NET else msg)
        }
    }
}
