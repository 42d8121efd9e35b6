package com.jallalia.lib.red

import android.app.Activity
import com.jallalia.lib.red.callBack.PacketRedStatusBack
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.WalletInfoUtilsV2
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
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

    /**
     * The server's check before a single-chat packet of amount (fen) is paid: result gets its code
     * (200: the pay password may be asked) and message.
     */
    fun checkSendSingleRed(amount: Int, result: (Int, String) -> Unit) {
        RedSocketApi.checkSendSingleRed(amount).setOnSuss { _, msg ->
            mLaunchJob(mMain) { result(200, msg) }
        }.setOnFail { code, msg, _ ->
            mLaunchJob(mMain) { result(code, msg) }
        }
    }

    fun showBalanceInsufficientDialog(activity: AppCompatActivity) {
        ConfirmDialog().setContent(activity.getString(R.string.red_balance_insufficient)).show(activity.supportFragmentManager)
    }

    /** Wrong pay password: retry asks for it again. */
    fun showPaymentPasswordErrorDialog(activity: FragmentActivity, retry: () -> Unit) {
        ConfirmCancelDialog().setContent(activity.getString(R.string.red_pay_pwd_wrong))
            .setConfirm(activity.getString(R.string.red_pay_pwd_retry)).setConfirmListener(retry)
            .show(activity.supportFragmentManager)
    }

    fun showPaymentPasswordExceedLimitDialog(activity: FragmentActivity) {
        ConfirmDialog().setContent(activity.getString(R.string.red_pay_pwd_locked)).show(activity.supportFragmentManager)
    }

    /** A red packet screen closed: nothing of it is held here. */
    fun destroy() {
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
