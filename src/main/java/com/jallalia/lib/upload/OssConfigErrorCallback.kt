/*
 * Turns the error callback, which receives a code, a message and an object, into a suspend result:
 * it logs all three and resumes the waiting continuation with null.
 */
package com.jallalia.lib.upload

import com.jallalia.lib.upload.bean.OssInfo
import com.tencent.mars.xlog.Mloger
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * OSS 配置回调错误处理类。
 */
internal class OssConfigErrorCallback(
        private val continuation: CancellableContinuation<OssInfo?>
) : (Int, String, Any) -> Unit {
    override fun invoke(errorCode: Int, errMsg: String, errObj: Any) {
        Mloger.e("getOssConfig error $errorCode $errMsg $errObj")
        // 错误时返回 null
        continuation.resume(null)
    }
}
