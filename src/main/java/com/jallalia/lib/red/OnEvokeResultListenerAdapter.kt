package com.jallalia.lib.red

import com.fenretix.sdk.wepay.interfaces.AuthType
import com.fenretix.sdk.wepay.interfaces.Status
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.tencent.mars.xlog.Mloger

/**
 * The pay SDK's result listener, joined to the wallet: the end of the business that
 * WalletClient.sendEvoke evoked goes to its callback (success only for Status.SUCCESS), on the main
 * thread. Results of other businesses are only logged.
 */
class OnEvokeResultListenerAdapter : com.fenretix.sdk.wepay.interfaces.OnEvokeResultListenerAdapter() {
    override fun onEvokeResult(authType: AuthType, status: Status, msg: String) {
        Mloger.d("onEvokeResult $authType $status $msg")
        val back = WalletClient.instance.mEvokeCallBack ?: return
        if (back.name != authType) return
        mLaunchJob(mMain) {
            back.callBack?.invoke(status == Status.SUCCESS, msg)
        }
    }
}
