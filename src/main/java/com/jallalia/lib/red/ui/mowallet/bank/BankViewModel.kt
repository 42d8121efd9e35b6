package com.jallalia.lib.red.ui.mowallet.bank

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jallalia.lib.red.bean.BeanMoBankCard
import com.jallalia.lib.red.bean.BeanMoBindCard
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.utlis.ToastUtil
import kotlinx.coroutines.launch

/**
 * The mo wallet's bank cards: the list (/mo_wallet/bankList), binding a card with its SMS code and
 * unbinding one with the pay password.
 */
class BankViewModel : ViewModel() {

    val mBindBankCard = MutableLiveData<BeanMoBindCard?>()
    val bindBankCard: LiveData<BeanMoBindCard?> = mBindBankCard

    private val mBankList = MutableLiveData<MutableList<BeanMoBankCard>?>()
    val bankList: LiveData<MutableList<BeanMoBankCard>?> = mBankList

    private val mUnbindBankCard = MutableLiveData<Boolean>()
    val unbindBankCard: LiveData<Boolean> = mUnbindBankCard

    /** A failed read shows its message and an empty list. */
    fun bankList() {
        RedSocketApi.bankList().setOnSuss { data, _ ->
            mBankList.value = data?.toMutableList()
        }.setOnFail { _, msg, _ ->
            ToastUtil.showShort(msg)
            mBankList.value = null
        }
    }

    fun bindBank(name: String, no: String, phone: String, code: String) {
        RedSocketApi.bindBank(name, no, phone, code).setOnSuss { data, _ ->
            viewModelScope.launch { postBindCardAfterDelay(data ?: BeanMoBindCard()) }
        }.setOnFail { _, msg, _ ->
            viewModelScope.launch { showBindErrorAfterDelay(msg) }
        }
    }

    /** A failure (e.g. a wrong pay password) shows its message and posts false. */
    fun unbindBank(bankId: Long, pwd: String) {
        RedSocketApi.unbindBank(bankId, pwd).setOnSuss { _, _ ->
            mUnbindBankCard.value = true
        }.setOnFail { _, msg, _ ->
            ToastUtil.showShort(msg)
            mUnbindBankCard.value = false
        }
    }
}
