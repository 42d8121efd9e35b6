/*
 * Builds the success callback for the server id check. It persists the id, applies the returned
 * address and reports success, then records the address, refreshes the entrance and keywords, and
 * clears the cached country list.
 */
package com.jallalia.lib.cons

import com.jallalia.lib.bean.BeanServerInfo
import com.jallalia.lib.utlis.cache.CacheHelper
import com.tencent.mars.xlog.Mloger

internal fun checkServerIdSuccessListener(serverId: String, listener: (Boolean, Int, String) -> Unit):
        (BeanServerInfo) -> Unit = {
    SassCons.saveServerId(serverId)
    //update the connection address
    Mloger.d("updateProAddr from checkServerId")
    HttpCons.updateProAddr(it)
    listener(true, 0, "")
    HttpCons.recordProServiceAddr(it)
    HttpCons.getSassEntrance()

    HttpCons.initKeyWord()
    // 重置國家列表
    CacheHelper.getInstance().saveCountryList("")

}
