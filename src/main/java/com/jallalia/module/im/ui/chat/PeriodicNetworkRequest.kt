/*
 * Polls offline messages of one group every 3 seconds and toasts not-connected once per outage;
 * the shared isConnectFailToastFlag re-arms the toast after reconnecting.
 */
package com.jallalia.module.im.ui.chat

import com.blankj.utilcode.util.NetworkUtils
import com.jallalia.lib.im.offline.IMOfflineManager
import com.jallalia.module.im.R
import com.jallalia.utlis.ToastUtil
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun ChatActivity.periodicNetworkRequest(
    isFirstCheckOffline: Ref.BooleanRef,
    mGroupJid: Long
) {
    // Ends only when the coroutine is cancelled, which the delay below rethrows because it sits
    // outside the try.
    while (true) {
        try {
            withContext(Dispatchers.IO) {
                IMOfflineManager.getInstance().getKeepUpdateMessage(mGroupJid, isFirstCheckOffline.element)
            }
            // Cleared only after a successful fetch; if the fetch throws, the next pass asks again
            // with the flag still true.
            isFirstCheckOffline.element = false

            if (!NetworkUtils.isConnected()) {
                //  未连接时只提示一次网络连接失败
                if (!isConnectFailToastFlag) {
                    isConnectFailToastFlag = true
                    ToastUtil.showShort(R.string.im_to_not_connected)
                }
            } else {
                // 重置提示标记连接成功可以再提示
                isConnectFailToastFlag = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // 每隔 3 秒执行一次
        delay(3000)
    }
}
