/*
 * Extension functions on IMManager wrap login in an IMLoginCallBack. Error code 10919 logs the
 * user out and opens the login screen, and any other code goes to the caller's error callback. On
 * success, nextGetData starts the follow-up loading and then success is called. loginByWIng adds a
 * callback for authentication in progress. nextGetData puts all of its follow-up calls inside one
 * block started by mLaunchJob on mDefault.
 */
package com.jallalia.lib.im

import com.jallalia.lib.app.AppLifeCycleManager
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.im.offline.IMOfflineManager
import com.jallalia.lib.im.utils.ChatMsgReadMarkManager
import com.jallalia.lib.im.utils.offical.SaveMoneyAccount
import com.jallalia.lib.im.utils.offical.SystemNotificationAccount
import com.jallalia.lib.im.websocket.send.ChatMsgSendProxy
import com.jallalia.lib.im.websocket.task.IMTaskManager
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.utlis.UserInfoUtils
import com.tencent.mars.xlog.Mloger

/**
 * IM SDK扩展方法集合
 * */

/**
 * 统一登陆方法
 * */
fun IMManager.loginBy(
    tokenId: String?,
    success: () -> Unit,
    error: ((Int, String) -> Unit)? = null,
    way: String? = null
) {
    login(tokenId, object : IMLoginCallBack {
        override fun onError(code: Int, msg: String) {
            // Code 10919 never reaches error. It clears the login and goes to the login activity
            // instead.
            if (code == 10919) {
                UserInfoUtils.getInstance().outLogin()
                AroUtils.goLoginActivity()
            } else {
                // Error is optional, so when it is null, other failure codes are silently dropped.
                error?.invoke(code, msg)
            }
        }

        override fun onSuccess() {
            Mloger.e("$way--------------------------------loginBy")
            // The follow-up loading is started before the caller's success callback runs.
            nextGetData()
            success.invoke()
        }

        // An already-successful login does nothing here, so neither nextGetData nor success runs
        // in that case.
        override fun onAlreadySuccess() {}
    }, way)
}

fun IMManager.loginByWIng(
    tokenId: String?,
    success: () -> Unit,
    error: ((Int, String) -> Unit)? = null,
    ing: (() -> Unit)? = null,
    way: String? = null
) {
    // Error handling is the same as in loginBy. onAlreadySuccess is not overridden, so its
    // behaviour comes from IMLoginCallBack.
    login(tokenId, object : IMLoginCallBack {
        override fun onError(code: Int, msg: String) {
            if (code == 10919) {
                UserInfoUtils.getInstance().outLogin()
                AroUtils.goLoginActivity()
            } else {
                error?.invoke(code, msg)
            }
        }

        // Signals that authentication is in progress. The ing callback is skipped when it is null.
        override fun onAuthIng() {
            Mloger.d("[notify] onAuthIng")
            ing?.invoke()
        }

        override fun onSuccess() {
            Mloger.e("--------------------------------loginByWIng")
            nextGetData()
            success.invoke()
        }
    }, way)
}

/**
 * login后需要获取的以下数据
 * */
private fun nextGetData() {
    // The calls are invoked in this order inside one block. Offline messages, session contacts and
    // group lists are requested first. The socket notice, pending 1v1 send tasks and read marks
    // come after them.
    mLaunchJob(mDefault) {
        //获取聊天消息
        IMOfflineManager.getInstance().getOfflineMsgWithChatId()
        //更新会话联系人数据
        IMFriendsManager.getInstance().updateSessionFriendsList()
        //更新群列表数据
        IMGroupManager.getInstance().updateSessionGroupList()

        //获取离线系统/账号消息
        SystemNotificationAccount.getHttpNotice()
        //获取省钱行动离线消息
        SaveMoneyAccount.getOfflineTextMsg()
        //主动拉取待推送消息的TCP状态
        ChatMsgSendProxy.getInstance().start()

        //获取配置开关
        AroProviderUtils.getInstance().getIMCache()?.getConfigSwitch()

        //长连接连上服务器后，通知服务器该id下其他端踢了
        IMWebSocket.getInstance().sendMsg(WSEnum.opWebLoginSend, "")

        //1v1执行发消息任务
        IMTaskManager.getInstance().sendTaskWithWait()
        //发送消息已读标记
        ChatMsgReadMarkManager.getInstance().sendMsgReadStatus()

        //尝试注册到deepLink监听
        AppLifeCycleManager.onIMSocketConnectSuss()
    }
}
