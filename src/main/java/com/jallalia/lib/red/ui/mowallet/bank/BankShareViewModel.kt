package com.jallalia.lib.red.ui.mowallet.bank

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * What the bank card screens of one MyBankActivity hand each other: that the card list is to be
 * read again, and the bank picked in the bank sheet.
 */
class BankShareViewModel : ViewModel() {

    private val mRefreshBankList = MutableLiveData<Boolean>()
    val refreshBankList: LiveData<Boolean> = mRefreshBankList

    private val mBankName = MutableLiveData<String>()
    val bankName: LiveData<String> = mBankName

    fun postRefresh(refresh: Boolean) {
        mRefreshBankList.value = refresh
    }

    fun postBankName(name: String?) {
        mBankName.value = name ?: ""
    }
}
