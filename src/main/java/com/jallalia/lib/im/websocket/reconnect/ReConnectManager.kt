/*
 * Drives IM reconnection through one lazily created instance that tracks a failure count, a
 * pending delayed attempt and a busy flag. plumpConnect logs in at once. startReConnect launches a
 * coroutine that waits a growing interval and then logs in. Both first pass checkConnectStatus,
 * which stops them when the network is down, the user is logged out, the socket is connected or
 * authentication is in progress, and resets state to match. A successful delayed login resets the
 * count. registerNetStatus and unregisterNetStatus attach and detach a connectivity receiver.
 */
package com.jallalia.lib.im.websocket.reconnect

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.im.loginBy
import com.jallalia.lib.im.websocket.mo.EventConnect
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSConnect
import com.jallalia.lib.oldsocket.socket.HeartBeatManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.NetworkUtil
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.Deferred

class ReConnectManager {

    /**
     * Counts delayed attempts since the last reset. Above 3 it triggers FAIL events and the
     * growing interval.
     */
    var reConnectCount = 0
    private val minInterval = 3000L//最小的重连间隔 3秒
    private val maxInterval: Long = 60000//最大的重连间隔 1分钟

    private var networkChangedReceiver //网络监听
            : NetStatusReceiver? = null
    /**
     * This is the pending delayed attempt; plumpConnect and stopDelayConnect cancel it.
     */
    private var asyConnect: Deferred<Unit>? = null
    /**
     * This is true from scheduling until the delay ends, so overlapping startReConnect calls are
     * dropped.
     */
    private var isConnectIng = false //是否正在执行重连

    /**
     * 启动一次直连
     * 一般为初次启动连接
     */
    @Synchronized
    fun plumpConnect() {
        Mloger.d("初步开始一次直连")
        if (!checkConnectStatus())  return
        // The pending delayed attempt is cancelled so it cannot log in a second time after this
        // direct attempt.
        asyConnect?.cancel()
        isConnectIng = false
        Mloger.d("正式开始一次直连")
        IMManager.getInstance().loginBy(UserInfoUtils.getInstance().getTokenId(),
            { },
            { _, _ ->
                if (reConnectCount > 3){
                    EventBusUtils.post(EventConnect(WSConnect.FAIL))
                }
            },
            "ReconnectManager-plumpConnect"
        )
    }

    /**
     * 启动重连
     */
    @Synchronized
    fun startReConnect(way: String = "") {
        Mloger.e("startReConnect----$way")
        if (!checkConnectStatus()) return
        if (isConnectIng) {
            Mloger.d("正在重连中,不在重复...")
            return
        }
        isConnectIng = true
        reConnectCount++
        var reconnectTime = minInterval
        // Attempts 1 to 3 wait 3000 ms. After that the wait is 3000*(count-2): the 4th waits 6000
        // ms and the 5th waits 9000 ms, and from the 22nd attempt (3000*20) the wait is held at
        // 60000 ms.
        if (reConnectCount > 3) {
            EventBusUtils.post(EventConnect(WSConnect.FAIL))
            //开始递增
            reconnectTime = minInterval * (reConnectCount - 2)
            if (reconnectTime > maxInterval) {
                reconnectTime = maxInterval
            }
        }
        asyConnect = mLaunch(mDefault) {
            Mloger.d("准备开始第" + reConnectCount + "次重连,重连间隔" + reconnectTime)
            mDelay(reconnectTime)
            // The flag is cleared before login, so another attempt can be scheduled while this
            // login runs. The count is reset only in the success callback.
            isConnectIng = false
            val tokenId = UserInfoUtils.getInstance().getTokenId()
            // With no token there is no login, and the count is kept.
            if (tokenId.isNullOrEmpty()) {
                EventBusUtils.post(EventConnect(WSConnect.FAIL))
            } else {
                IMManager.getInstance().loginBy(tokenId,
                    { clearReConnect() },
                    { _, _ -> },
                    "ReconnectManager"
                )
            }
        }
    }

    /**
     * Conditions are checked in order and the first match wins. The method returns true only when
     * none match.
     */
    fun checkConnectStatus(): Boolean {
        when {
            !NetworkUtil.isNetworkAvailable() -> {
                //连接失败
                EventBusUtils.post(EventConnect(WSConnect.FAIL))
                HeartBeatManager.getInstance().stop()
                // The count is reset so the interval starts at the minimum again once the network
                // returns.
                reConnectCount = 0
                isConnectIng = false
                Mloger.d("重连失败网络不可用")
                return false
            }
            !UserInfoUtils.getInstance().isLogin() -> {
                clearReConnect()
                HeartBeatManager.getInstance().stop()
                isConnectIng = false
                Mloger.d("未登录,不进行重连")
                return false
            }
            IMManager.getInstance().isConnect() -> {
                Mloger.d("已连接,不进行重连")
                // The socket is already up, so the auth status and listeners are set to success to
                // match it.
                IMWebSocket.getInstance().setAuthStatus(WSConnect.SUSS)
                EventBusUtils.post(EventConnect(WSConnect.SUSS))
                clearReConnect()
                isConnectIng = false
                return false
            }
            // An authentication in progress leaves the count and the busy flag unchanged.
            IMWebSocket.getInstance().getAuthStatus() == WSConnect.ING -> {
                Mloger.d("正在连接中,不进行重连")
                return false
            }
        }
        return true
    }

    fun clearReConnect() {
        reConnectCount = 0
    }

    fun registerNetStatus(context: Context) {
        networkChangedReceiver = NetStatusReceiver()
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        // The receiver listens for CONNECTIVITY_ACTION broadcasts. It is kept in a field so
        // unregisterNetStatus can detach it.
        context.registerReceiver(networkChangedReceiver, filter)
    }

    fun unregisterNetStatus(context: Context) {
        // If unregistering throws, the exception is printed and the field stays set.
        try {
            networkChangedReceiver?.run {
                context.unregisterReceiver(this)
            }
            networkChangedReceiver = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun stopDelayConnect() {
        // Cancelling and clearing the flag lets the next startReConnect schedule at once.
        asyConnect?.cancel()
        isConnectIng = false
    }

    fun log(v: String) {
        Mloger.d("重连日志   $v")
    }

    companion object {
        @JvmStatic
        val instance: ReConnectManager by lazy {
            ReConnectManager()
        }
    }

}
