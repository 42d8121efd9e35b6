/*
 * Sleeps the calling thread 200 ms, logs, then runs the given end callback.
 */
package com.jallalia.lib.upload.utils.file

import com.tencent.mars.xlog.Mloger

/**
 * 延时后结束上传任务
 */
internal fun endAfterDelay(end: () -> Unit) {
    // 短暂延时后再结束任务
    Thread.sleep(200)
    Mloger.d("-----结束上传")
    end()
}
