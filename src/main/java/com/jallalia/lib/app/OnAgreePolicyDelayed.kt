/*
 * Suspends 500 ms, then calls onAgreePolicy on each lifecycle in AppLifeCycleManager.list that
 * implements IAppLifecycle2, skipping the rest.
 */
package com.jallalia.lib.app

import android.app.Application
import com.jallalia.lib.arouter.provider.IAppLifecycle2
import kotlinx.coroutines.delay

/**
 * 隐私协议接受之后延迟执行的方法
 */
suspend fun onAgreePolicyDelayed(app: Application) {
    // 延迟0.5秒后执行
    delay(500)
    AppLifeCycleManager.list.forEach { lifecycle ->
        if (lifecycle is IAppLifecycle2) {
            lifecycle.onAgreePolicy(app)
        }
    }
}
