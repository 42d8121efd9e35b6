package com.jallalia.lib.red.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jallalia.lib.red.bean.BeanWalletInfo

/**
 * The mo wallet as WalletClientV2.initWallet last read it, and whether a pay password is set
 * (observed by the payment settings).
 */
class WalletInfoUtilsV2 private constructor() {

    var walletData: BeanWalletInfo? = null
        set(value) {
            field = value
            mHasSetPayPassword.postValue(value?.hasSetPayPwd == true)
        }

    private val mHasSetPayPassword = MutableLiveData(false)
    val hasSetPayPasswordLiveData: LiveData<Boolean> = mHasSetPayPassword

    companion object {
        @JvmField
        val instance = WalletInfoUtilsV2()

        @JvmStatic
        fun getInstance() = instance
    }
}
