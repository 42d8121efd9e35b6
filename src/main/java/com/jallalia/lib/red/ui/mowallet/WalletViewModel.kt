package com.jallalia.lib.red.ui.mowallet

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jallalia.lib.db.mgr.MailDBManager

/**
 * The mo wallet home's model: the count of unread wallet mails.
 */
class WalletViewModel : ViewModel() {

    private val mMailUnreadCount = MutableLiveData(0)
    val mailUnreadCount: LiveData<Int> = mMailUnreadCount

    fun getMailUnreadCount() {
        mMailUnreadCount.postValue(MailDBManager().getUnreadMailCount())
    }
}
