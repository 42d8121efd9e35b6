/*
 * Turns the success callback into a suspend result by resuming the waiting continuation with the
 * received OssInfo.
 */
package com.jallalia.lib.upload

import com.jallalia.lib.upload.bean.OssInfo
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/** OSS 配置回调处理类。 */
internal class OssConfigSuccessCallback(
        private val continuation: CancellableContinuation<OssInfo?>
) : (OssInfo) -> Unit {
    override fun invoke(ossInfo: OssInfo) {
        // 成功时返回配置
        continuation.resume(ossInfo)
    }
}
