/*
 * Handles one login attempt per instance. The object registers on the event bus when built.
 * connect() reports an existing connection or an authentication in progress. Otherwise it marks
 * the status ING and requests a token login over HTTP once the default address is ready. The
 * connection result arrives as an EventCon, which sends the token, device model and Android ID as
 * an auth message. The EventLogin reply then sets the final status, starts the heartbeat, syncs
 * groups and friends and notifies the callback. The instance unregisters itself on the early
 * returns, on connection failure, on a token mismatch and after the reply, so it is not meant to
 * be reused.
 */
package com.jallalia.lib.im.websocket.send

import android.text.TextUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.jallalia.im.basic.event.EventCon
import com.jallalia.im.basic.event.EventLogin
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.IMLoginCallBack
import com.jallalia.lib.im.IMUserInfo
import com.jallalia.lib.im.http.IMApi
import com.jallalia.lib.im.http.SingleSocketApi
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.lib.im.websocket.mo.EventConnect
import com.jallalia.lib.im.websocket.mo.WSConstants
import com.jallalia.lib.oldsocket.IMWebSocket
import com.jallalia.lib.oldsocket.enums.WSConnect
import com.jallalia.lib.oldsocket.enums.WSEnum
import com.jallalia.lib.oldsocket.socket.HeartBeatManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.SensitiveWordManager
import com.jallalia.lib.utlis.UserInfoUtils
import com.tencent.mars.xlog.Mloger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.HashMap

class AuthUserManager(
    var tokenId: String, //token
    var way: String? = null //来源,相应方式
) {

    private var mIMLoginCallBack: IMLoginCallBack? = null

    init {
        // Because registration happens here, the subscribers can receive events even before
        // connect is called.
        EventBusUtils.register(this)
    }

    fun setLoginCallBack(callBack: IMLoginCallBack?) {
        this.mIMLoginCallBack = callBack
    }

    /**
     * setLoginCallBack must come before this call for the early outcomes to reach the caller.
     */
    fun connect() {
        if (IMWebSocket.getInstance().isConnect()) {
            mIMLoginCallBack?.onAlreadySuccess()
            EventBusUtils.unregister(this)
            return
        }
        if (IMWebSocket.getInstance().getAuthStatus() == WSConnect.ING) {
            mIMLoginCallBack?.onAuthIng()
            EventBusUtils.unregister(this)
            return
        }
        // Setting ING before the request makes another instance's connect take the onAuthIng path
        // and makes ReConnectManager.checkConnectStatus skip.
        IMWebSocket.getInstance().setAuthStatus(WSConnect.ING)
        EventBusUtils.post(EventConnect(WSConnect.ING))
        HttpCons.isGetDefaultAddr {
            log("请求token认证连接")
            // The HTTP outcome is only logged. The connection result arrives later as an EventCon.
            IMApi.getInstance().loginByTokenDc()
                .subscribeRes({ _, _, _ ->
                    log("token认证请求失败")
                }, {
                    log("token认证请求成功")
                })
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventCon) {
        Mloger.d("[notify] onMessageEvent $event")
        // Status 2 means the connection failed; any other status is treated as connected.
        if (event.status == 2) {
            IMWebSocket.getInstance().setAuthStatus(WSConnect.FAIL)
            mIMLoginCallBack?.onError(2, "连接服务器失败")
            EventBusUtils.unregister(this)
        } else {
            //连接成功
            Mloger.e("进入方式----$way")
            // If the stored token changed after this instance was built, it leaves without
            // authenticating.
            if (!TextUtils.equals(
                    tokenId,
                    UserInfoUtils.getInstance().getTokenId()
                )
            ) {
                Mloger.e("$way----------tokenId不一样")
                EventBusUtils.unregister(this)
                return
            }
            //认证用户身份
            val map: HashMap<String, String> = HashMap()
            map["token"] = tokenId
            //获取设备名称
            val deviceName: String = DeviceUtils.getModel()
            map["device_name"] = deviceName
            //获取设备唯一标识
            val device: String = DeviceUtils.getAndroidID()
            map["device"] = device
            //连接成功认证身份
            IMWebSocket.getInstance().sendMsg(
                WSEnum.opAuthSend,
                GsonUtils.toJson(map)
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventLogin) {
        Mloger.d("[notify] onMessageEvent EventLogin $event")
        //认证用户身份返回
        if (event.code == WSConstants.WS_AUTH_SUSS) {
            // The callback is notified first, then the status becomes SUSS and the token is saved
            // before the heartbeat starts.
            mIMLoginCallBack?.onSuccess()
            IMWebSocket.getInstance().setAuthStatus(WSConnect.SUSS)
            //保存用户ID
            IMUserInfo.getInstance().saveUserTokenId(tokenId)
            //启动心跳
            HeartBeatManager.getInstance().start()
            //登录成功同步好友列表信息
            mLaunchJob(mDefault) {
                // The coroutine launched on mDefault waits 500 ms, then loads groups and then
                // friends.
                mDelay(500)
                IMGroupManager.getInstance().getServerGroups()
                IMFriendsManager.getInstance().getServerFriend()
            }
            EventBusUtils.post(EventConnect(WSConnect.SUSS))
            KefuAccount.setCSChatEnd()
            SingleSocketApi.taggedFriendTips()
            SensitiveWordManager.getInstance().initWhenConnected()
        } else {
            // This branch requires a non-null event.msg. The callback runs before the status
            // changes to FAIL.
            mIMLoginCallBack?.onError(event.code, event.msg!!)
            IMWebSocket.getInstance().setAuthStatus(WSConnect.FAIL)
            EventBusUtils.post(EventConnect(WSConnect.FAIL))
        }
        // Unregistering after either outcome ends this instance's part in the login.
        EventBusUtils.unregister(this)
    }

    fun log(d: String) {
        Mloger.d("认证开始:  $d")
    }
}
