package com.jallalia.lib.cons

/**
 * 測試域名列表的速度
 * @param servicesWithDefault 包含預設URL的服務列表
 * @return 測試後的域名列表
 */
internal suspend  fun testDomains(servicesWithDefault: List<String>): List<String> {
     // Called on Dispatchers.IO from checkServerId; ensureDefaultUrlAfterSpeedTest then
     // post-processes its result.
     return HttpCons.speedTest.speedTest(servicesWithDefault)
}
