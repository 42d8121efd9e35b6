/*
 * Points the SDK at a new server id. It stores the id, refreshes the entrance and Sass config,
 * speed-tests the entrance domains on the IO dispatcher and makes the first result the entrance
 * address. It then calls the check API, and subscribeResWithCode passes the response to the
 * failure or success listener.
 */
package com.jallalia.lib.cons

import com.jallalia.lib.extend.subscribeResWithCode
import com.jallalia.lib.http.SassCheckServerIdHttpApi
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 檢查服務器ID
 * @param serverId 服務器ID
 * @param listener 回調函數
 */
internal suspend fun checkServerId(serverId: String, listener: (Boolean,Int, String) -> Unit) {
    SassCons.serverId = serverId
    HttpCons.updateEntranceConfig()
    HttpCons.updateSassConfig()
    val servicesWithDefault = HttpCons.ensureDefaultUrlInList(HttpCons.entranceServices)

    val result = withContext(Dispatchers.IO) {
        testDomains(servicesWithDefault)
    }
    Mloger.d("测速完成:$result")
    val realEntranceServices = HttpCons.ensureDefaultUrlAfterSpeedTest(result, servicesWithDefault)
    Mloger.d("更新测速后的域名:$realEntranceServices")
    HttpCons.entranceServices = realEntranceServices
    // The order returned by the speed test decides the entrance, since first() takes the top entry
    // and throws on an empty list.
    HttpCons.updateEntranceAdd(realEntranceServices.first())

    val response = SassCheckServerIdHttpApi.getInstance().checkServerId(serverId)
    subscribeResWithCode(
        response, checkServerIdResultListener(listener), checkServerIdSuccessListener(
            serverId, listener
        )
    )
}
