package com.jallalia.lib.red.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jallalia.lib.red.bean.BeanWalletConfigV2
import com.jallalia.lib.red.bean.BeanWalletInfo
import com.jallalia.lib.red.http.RedSocketApi

/**
 * The mo wallet as WalletClientV2.initWallet last read it, and whether a pay password is set
 * (observed by the payment settings).
 */
class WalletInfoUtilsV2 private constructor() {

    @Volatile
    private var mHasSetPayPwd = false

    var walletData: BeanWalletInfo? = null
        set(value) {
            field = value
            mHasSetPayPwd = value?.hasSetPayPwd == true
            mHasSetPayPassword.postValue(mHasSetPayPwd)
        }

    private val mHasSetPayPassword = MutableLiveData(false)
    val hasSetPayPasswordLiveData: LiveData<Boolean> = mHasSetPayPassword

    fun hasSetPayPwd(): Boolean = mHasSetPayPwd

    /** A pay password was set here, before the wallet is read again. */
    fun setSetPayPwd(set: Boolean) {
        walletData?.hasSetPayPwd = set
        mHasSetPayPwd = set
        mHasSetPayPassword.value = set
    }

    /**
     * The mo wallet's red packet limits of a single chat (/mo_wallet/config, amounts in fen):
     * result gets them (null when they could not be read), the code and the message.
     */
    fun querySingleChatRedConfig(result: (BeanWalletConfigV2?, Int, String) -> Unit) {
        RedSocketApi.queryMoWalletConfigV2(JxWalletInfoUtils.MO_CONFIG_RED).setOnSuss { config, msg ->
            result(config, 200, msg)
        }.setOnFail { code, msg, _ -> result(null, code, msg) }
    }

    private val mWalletConfigV2 = MutableLiveData<BeanWalletConfigV2?>()

    /** The red packet limits as queryGroupChatRedConfig last read them (null when they could not be read). */
    fun getWalletConfigV2LiveData(): LiveData<BeanWalletConfigV2?> = mWalletConfigV2

    /**
     * The mo wallet's red packet limits of a group (/mo_wallet/config, amounts in fen), also posted
     * to getWalletConfigV2LiveData: result gets them (null when they could not be read), the code and the message.
     */
    fun queryGroupChatRedConfig(result: (BeanWalletConfigV2?, Int, String) -> Unit) {
        querySingleChatRedConfig { config, code, msg ->
            mWalletConfigV2.postValue(config)
            result(config, code, msg)
        }
    }

    companion object {
        @JvmField
        val instance = WalletInfoUtilsV2()

        @JvmStatic
        fun getInstance() = instance
    }
}
