package com.jallalia.lib.red

import android.app.Activity
import com.jallalia.lib.red.callBack.PacketRedStatusBack
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.WalletInfoUtilsV2
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger

/**
 * The chat's way into the wallet's red packets: opening one (single or group) and its details.
 * The wallet screens and the red packet service are not in the app yet, so each request tells the
 * user the feature is unavailable and leaves the packet as it is (the callback is not called:
 * nothing was opened).
 */
class WalletClientV2 private constructor() {

    fun openSingleRedCoin(context: Activity, orderNo: String, status: Int, senderId: Long, listener: PacketRedStatusBack) {
        unavailable("openSingleRedCoin $orderNo status $status sender $senderId")
    }

    fun openGroupRedCoin(
        context: Activity, orderNo: String, status: Int, remark: String?, senderId: Long,
        receiverStatus: Boolean, groupId: Long, listener: PacketRedStatusBack
    ) {
        unavailable("openGroupRedCoin $orderNo status $status sender $senderId group $groupId")
    }

    fun openRedCoinDetail(context: Activity, orderNo: String, packetType: Int?) {
        unavailable("openRedCoinDetail $orderNo type $packetType")
    }

    /**
     * Reads the mo wallet (/mo_wallet/index) into WalletInfoUtilsV2: result 1 when it is open, 110
     * when the user has none yet, 0 when it could not be read.
     */
    fun initWallet(result: ((Int) -> Unit)? = null) {
        RedSocketApi.moWalletInfo().setOnSuss { data, _ ->
            WalletInfoUtilsV2.instance.walletData = data
            result?.invoke(if (data == null || data.noCreateWallet) 110 else 1)
        }.setOnFail { code, msg, _ ->
            Mloger.d("initWallet fail $code $msg")
            result?.invoke(0)
        }
    }

    private fun unavailable(what: String) {
        Mloger.d("红包功能不可用: $what")
        ToastUtil.showShort(R.string.im_feature_temporarily_unavailable)
    }

    companion object {
        @JvmField
        val instance = WalletClientV2()

        @JvmStatic
        fun getInstance() = instance
    }
}
