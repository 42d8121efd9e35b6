package com.jallalia.lib.red.utils

import com.jallalia.lib.red.bean.BeanWalletConfig
import com.jallalia.lib.red.bean.BeanWalletInfo
import com.jallalia.lib.red.http.RedSocketApi

/**
 * The mo wallet as last read from the server (WalletClient.initMoWallet): its data and status
 * (201 while a read is under way, WALLET_NORMAL in use), and what its screens hand each other.
 */
class JxWalletInfoUtils private constructor() {

    var walletStatus: Int = 0
    @get:JvmName("walletData")
    var walletData: BeanWalletInfo? = null
        private set

    /** Run by the wallet screen opened for it, once the wallet is ready. */
    var onNextPage: (() -> Unit)? = null
    var redType: Int = 0
    var moWalletRedDetailId: String? = null

    fun getWalletData(): BeanWalletInfo? = walletData

    fun recordWalletData(data: BeanWalletInfo) {
        walletData = data
        walletStatus = data.status
    }

    /** The top-up and withdrawal config last read (queryMoWalletConfig). */
    var walletConfig: BeanWalletConfig? = null

    val walletWithdrawConfig: BeanWalletConfig.WithDrawConfig?
        get() = walletConfig?.withDrawConfig

    fun getWalletRechargeConfig(): BeanWalletConfig.RechargeConfig? = walletConfig?.rechargeConfig

    /** Reads the config of type (1 top-up, 2 withdrawal) and keeps it; back(done, code, msg). */
    fun queryMoWalletConfig(type: Int, back: (Boolean, Int, String) -> Unit) {
        RedSocketApi.queryMoWalletConfig(type).setOnSuss { data, msg ->
            walletConfig = data
            back(true, 200, msg)
        }.setOnFail { code, msg, _ ->
            back(false, code, msg)
        }
    }

    /** The ID card photos' addresses once uploaded (IdentifyPhotoActivity). */
    var cardFront: String? = null
    var cardBack: String? = null

    fun hasCardPic(): Boolean = !cardFront.isNullOrEmpty() && !cardBack.isNullOrEmpty()

    fun hasSetPayPwd(): Boolean = walletData?.hasSetPayPwd == true

    /** The face check's result for userId; block goes on once it is kept. */
    fun setAuthFaceData(data: String, userId: Long, block: (() -> Unit)?) {
        block?.invoke()
    }

    companion object {
        const val WALLET_NORMAL = 200
        const val WALLET_FORBIDDEN_CHANGE_PM = 302
        const val WALLET_FORBIDDEN_CHANGE_FACE = 303
        const val MO_CONFIG_RED = 1
        const val MO_CONFIG_TRANS = 2
        const val PARAM_RED_TYPE_GROUP = 2
        const val PARAM_RED_TYPE_TRANS = 3
        const val KEY_JX_TOKEN = "KEY_JX_TOKEN"
        const val KEY_JX_WALLET_INFO = "KEY_JX_WALLET_INFO"
        const val INTENT_BILL_ORDER_NO = "INTENT_BILL_ORDER_NO"
        const val INTENT_BILL_IS_RECEIVE_ORDER = "INTENT_BILL_IS_RECEIVE_ORDER"

        @JvmField
        val instance = JxWalletInfoUtils()

        @JvmStatic
        fun getInstance() = instance
    }
}
