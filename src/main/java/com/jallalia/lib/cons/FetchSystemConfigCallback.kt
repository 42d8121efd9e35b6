/*
 * Logs each fetched SystemConfig and stores it in HttpCons.systemConfig.
 */
package com.jallalia.lib.cons

import com.jallalia.lib.bean.SystemConfig
import com.tencent.mars.xlog.Mloger

internal val fetchSystemConfigCallback: (systemConfig: SystemConfig) -> Unit = {
    Mloger.d("fetchSystemConfig $it")
    HttpCons.systemConfig = it

}
