/*
 * Turns a callback-style offline message load into a coroutine step by resuming the held
 * continuation when a result arrives.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.BeanOfflineRes
import kotlinx.coroutines.CancellableContinuation

/**
 * 从网络加载消息的回调
 * @param continuation 协程的continuation，用于在加载完成后继续执行
 */
internal class LoadMessageFromNetworkSyncCallback(private val continuation: CancellableContinuation<Boolean>) :
    (BeanOfflineRes) -> Unit {
    override fun invoke(res: BeanOfflineRes) {
        // Always resumes with true, whatever the result contains.
        continuation.resumeWith(Result.success(true))
    }

}
