package com.jallalia.lib.red.viewmodel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.jallalia.lib.db.mgr.MailDBManager
import com.jallalia.lib.extend.show
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.utlis.Utils

/**
 * The wallet home's mail and gates: the count of unread wallet mails, deleting the wallet's device
 * certificate, and the VIP gate in front of top-up and withdrawal.
 */
class MailViewModel : ViewModel() {

    private val mMailUnreadCount = MutableLiveData(0)
    val mailUnreadCount: LiveData<Int> = mMailUnreadCount

    fun getMailUnreadCount() {
        mMailUnreadCount.postValue(MailDBManager().getUnreadMailCount())
    }

    fun deleteCert() {
        WalletClient.instance.deleteCer(Utils.getContext())
    }

    /**
     * A VIP (level above 0, not expired) goes on with block; anyone else is told the function is
     * for VIPs only and nothing else happens.
     */
    fun checkVipPermission(activity: Activity, block: () -> Unit) {
        if (UserInfoUtils.getInstance().userInfo?.isVip == true) {
            block()
            return
        }
        ConfirmDialog().setTitle(activity.getString(R.string.red_vip_only_title))
            .setContent(activity.getString(R.string.red_vip_only_content))
            .setConfirm(activity.getString(R.string.txt_confirm))
            .show(activity)
    }
}
