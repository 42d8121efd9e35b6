/*
 * Builds the callback for fetched server info, which records and applies the address, reports
 * success and refreshes the entrance. It reloads keywords only when isMain is false.
 */
package com.jallalia.lib.cons

import com.jallalia.lib.bean.BeanServerInfo
import com.tencent.mars.xlog.Mloger

internal fun getProServerInfoCallback(isMain: Boolean,listener: (Boolean) -> Unit):
        (BeanServerInfo) -> Unit = {
    Mloger.d("updateProAddr from server getProServerInfo")

    //记录服务地址
    HttpCons.recordProServiceAddr(it)
    //更新连接地址
    HttpCons.updateProAddr(it)
    listener(true)

    HttpCons.getSassEntrance()
    if (!isMain){
        HttpCons.initKeyWord()
    }

}
