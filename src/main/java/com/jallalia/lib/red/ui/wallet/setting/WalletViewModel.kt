/*
 * Wraps three RedSocketApi calls and posts each outcome into its own LiveData for fragments to
 * observe. Values are sent with postValue, so callbacks may come from any thread. Failures of the
 * two set calls also show the server message as a toast. Each LiveData starts at false, or -1 with
 * empty text, so no observer sees success before a call finishes.
 */
package com.jallalia.lib.red.ui.wallet.setting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.utlis.ToastUtil

class WalletViewModel : ViewModel() {

    private val mSetPwdResult = MutableLiveData<Boolean>(false)
    val setPwdResult: LiveData<Boolean> = mSetPwdResult

    private val mSetPwdCheck = MutableLiveData<Boolean>(false)
    val setPwdCheck: LiveData<Boolean> = mSetPwdCheck

    /**
     * Holds the error code and message; success is posted as code 200 with empty text, which
     * FindPwdStep1Fragment tests for.
     */
    private val mPwdCheck = MutableLiveData<Pair<Int, String>>(Pair(-1, ""))
    val pwdCheck: LiveData<Pair<Int, String>> = mPwdCheck


    fun setOrResetPayPwd(pwd: String) {
        RedSocketApi.setOrResetPayPwd(pwd).setOnFail { errCode, errMsg, data ->
            ToastUtil.showShort(errMsg)
            mSetPwdResult.postValue(false)
        }.setOnSuss { data, method ->
            mSetPwdResult.postValue(true)
        }
    }

    fun setOrResetPayPwdCheck(phone: String, code: String) {
        RedSocketApi.setOrResetPayPwdCheck(phone, code).setOnFail { errCode, errMsg, data ->
            ToastUtil.showShort(errMsg)
            mSetPwdCheck.postValue(false)
        }.setOnSuss { data, method ->
            mSetPwdCheck.postValue(true)
        }
    }

    /**
     * Passes checkType through unchanged, 0 by default. Failures show no toast here and leave the
     * error handling to whoever observes pwdCheck.
     */
    fun payPwdCheck(pwd: String, checkType: Int = 0) {
        RedSocketApi.payPwdCheck(pwd, checkType)
                .setOnFail { errCode, errMsg, data ->
                    mPwdCheck.postValue((Pair(errCode, errMsg)))
                }.setOnSuss { data, method ->
                    mPwdCheck.postValue((Pair(200, "")))
                }
    }
}
