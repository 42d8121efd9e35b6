/*
 * Checks a dedicated server ID against the entrance service and reports the outcome through
 * listener. When isMain is false, the entrance addresses are first speed-tested on the IO
 * dispatcher, the result is passed through HttpCons.ensureDefaultUrlAfterSpeedTest and stored, and
 * the entrance address switches to the list's first entry. Only then does checkServerId run, with
 * ProServerInfoResult or ProServerInfoError receiving the response.
 */
package com.jallalia.lib.cons

import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.http.SassCheckServerIdHttpApi
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 专属服务地址校验
 * [isMain] 当前服务地址是否是主地址
 */
suspend fun proServerInfoCheck(isMain: Boolean, serverId: String, listener: (isSucc: Boolean) -> Unit) {
    if (!isMain) {// 如果当前不是主地址，测速后重新得用 入口接口得ServiceId进行校验
        val entranceServices = HttpCons.ensureDefaultUrlInList(HttpCons.entranceServices)
        val speedTestList = withContext(Dispatchers.IO) {
            HttpCons.speedTest.speedTest(entranceServices)
        }
        Mloger.d("测速完成:$speedTestList")
        val updatedServices = HttpCons.ensureDefaultUrlAfterSpeedTest(speedTestList, entranceServices)
        Mloger.d("更新测速后的域名:$updatedServices")
        HttpCons.entranceServices = updatedServices
        // first() throws NoSuchElementException if the updated list is empty.
        HttpCons.updateEntranceAdd(updatedServices.first())
    }
    // 使用入口接口得ServiceId进行校验
    subscribeRes(
        SassCheckServerIdHttpApi.getInstance().checkServerId(serverId),
        ProServerInfoResult(listener), ProServerInfoError(listener,isMain))
}
