package com.jallalia.lib.red

import android.app.Activity
import com.jallalia.lib.red.bean.BeanRedDialogInfo
import com.jallalia.lib.red.bean.BeanRedStatusInfo
import com.jallalia.lib.red.bean.BeanSingleRedDetail
import com.jallalia.lib.red.callBack.PacketRedStatusBack
import com.jallalia.lib.red.ui.wallet.red.RedCoinInfoActivity
import com.jallalia.lib.red.ui.wallet.red.RedCoinOpenDialogActivity
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.WalletInfoUtilsV2
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.Fragment
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger

/**
 * The chat's way into the mo wallet's red packets: opening one (single or group) from its bubble,
 * their details, and sending them (the checks before paying and the answers to a failed payment).
 */
class WalletClientV2 private constructor() {

    /** Told what the open dialog found; kept while it is on screen. */
    private var mPacketRedStatusBack: PacketRedStatusBack? = null

    /**
     * A single-chat packet: its sender, or anyone once it is taken, sees its detail; the receiver
     * gets the open dialog.
     */
    fun openSingleRedCoin(context: Activity, orderNo: String, status: Int, senderId: Long, listener: PacketRedStatusBack) {
        RedSocketApi.moSingleRedDetailV2(orderNo).setOnSuss { red, _ ->
            mLaunchJob(mMain) {
                if (red == null) return@mLaunchJob
                if (senderId == UserInfoUtils.instance.userId || red.toRedStatus() == 2) {
                    RedCoinInfoActivity.go(context, orderNo, 11)
                } else {
                    mPacketRedStatusBack = listener
                    RedCoinOpenDialogActivity.go(context, dialogInfo(11, null, red), listener)
                }
            }
        }.setOnFail { _, msg, _ -> mLaunchJob(mMain) { ToastUtil.showShort(msg) } }
    }

    /** A group packet: one this user took from shows its detail, else the open dialog. */
    fun openGroupRedCoin(
        context: Activity, orderNo: String, status: Int, remark: String?, senderId: Long,
        receiverStatus: Boolean, groupId: Long, listener: PacketRedStatusBack
    ) {
        RedSocketApi.moGroupRedDetailV2(orderNo).setOnSuss { red, _ ->
            mLaunchJob(mMain) {
                if (red == null) return@mLaunchJob
                if (red.receiveStatus) {
                    RedCoinInfoActivity.go(context, orderNo, 13)
                } else {
                    mPacketRedStatusBack = listener
                    RedCoinOpenDialogActivity.go(context, dialogInfo(13, groupId, red), listener)
                }
            }
        }.setOnFail { _, msg, _ -> mLaunchJob(mMain) { ToastUtil.showShort(msg) } }
    }

    private fun dialogInfo(type: Int, groupId: Long?, red: BeanSingleRedDetail) = BeanRedDialogInfo(
        type, red.senderId, groupId, red.orderNo, red.toRedStatus(), red.remark, red.packetType, red.packetType,
        red.senderHeadImage, red.sender, red.receiverId, red.receiver, isMoRed = true
    )

    /** The detail of a packet (packetType 11 or 0 single, else group); recordEntry offers the records. */
    fun openRedCoinDetail(context: Activity, orderNo: String, packetType: Int?, recordEntry: Boolean = true) {
        RedCoinInfoActivity.go(context, orderNo, packetType ?: 0, recordEntry)
    }

    /** What the open dialog found goes to the bubble it was opened from; null lets the bubble go. */
    fun setPacketRedStatusBack(info: BeanRedStatusInfo?, sendReceiverMsg: Boolean = false) {
        if (info == null) mPacketRedStatusBack = null else mPacketRedStatusBack?.suss(info, sendReceiverMsg)
    }

    val packetRedBack: IPacketRedResBack?
        get() = WalletClient.instance.getPacketRedBack()

    fun getContactInfo(contactId: Long, groupId: Long? = null) = WalletClient.instance.getContactInfo(contactId, groupId)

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

    /**
     * The server's check before a group packet of amount (fen, all of it) in count parts of packetType
     * (1 fixed, 2 lucky, 3 exclusive) is paid into groupId: result gets its code (200: the pay password
     * may be asked) and message.
     */
    fun checkSendGroupRed(amount: Int, groupId: Long, count: Int, packetType: Int, result: (Int, String) -> Unit) {
        RedSocketApi.checkSendGroupRed(amount, groupId, count, packetType).setOnSuss { _, msg ->
            mLaunchJob(mMain) { result(200, msg) }
        }.setOnFail { code, msg, _ ->
            mLaunchJob(mMain) { result(code, msg) }
        }
    }

    /** Lets the user pick the member of groupId an exclusive packet is for (ids: the one picked before). */
    fun goSelectMemberListAct(fragment: Fragment, groupId: Long, ids: String?) {
        WalletClient.instance.goSelectMemberListAct(fragment, groupId, ids ?: "")
    }

    fun showBalanceInsufficientDialog(activity: FragmentActivity) {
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

    /** A red packet screen closed: the bubble it was opened from is let go. */
    fun destroy() {
        mPacketRedStatusBack = null
    }

    companion object {
        @JvmField
        val instance = WalletClientV2()

        @JvmStatic
        fun getInstance() = instance
    }
}
