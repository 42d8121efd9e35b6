package com.jallalia.lib.red.viewmodel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.reflect.TypeToken
import com.jallalia.lib.api.bean.BeanDBMail
import com.jallalia.lib.db.mgr.MailDBManager
import com.jallalia.lib.extend.show
import com.jallalia.lib.http.sendBase64Task
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.utlis.Utils

/**
 * The wallet's mail and gates: the mails (kept on the server with their read state, mirrored into
 * the mail table), the count of unread ones, deleting the wallet's device
 * certificate, and the VIP gate in front of top-up and withdrawal.
 */
class MailViewModel : ViewModel() {

    /** A load of the mails: isGetData with data (the list), or isDataError with errMsg. */
    class ViewState(
        val isGetData: Boolean = false,
        val data: Any? = null,
        val isDataError: Boolean = false,
        val errMsg: String = ""
    )

    private val mState = MutableLiveData<ViewState>()
    val mStateLiveData: LiveData<ViewState> = mState

    private val mMailUnreadCount = MutableLiveData(0)
    val mailUnreadCount: LiveData<Int> = mMailUnreadCount

    /** Fetches the user's mails (/wallet/mail/list), keeps them in the mail table and shows them. */
    fun getAllMails() {
        sendBase64Task<List<BeanDBMail>>("/wallet/mail/list", hashMapOf(), object : TypeToken<List<BeanDBMail>>() {}.type, true)
            .setOnSuss { list, _ ->
                val mails = list ?: emptyList()
                val db = MailDBManager()
                db.createMailList(mails)
                db.deleteNoInclude(mails.map { it.id })
                mState.value = ViewState(isGetData = true, data = db.getAllMails().toMutableList())
                getMailUnreadCount()
            }.setOnFail { _, msg, _ ->
                mState.value = ViewState(isDataError = true, errMsg = msg)
            }
    }

    /** Marks the mail read here and on the server (/wallet/mail/read), so a reload keeps it read. */
    fun signReaded(id: Long) {
        MailDBManager().signReaded(id)
        sendBase64Task<Any>("/wallet/mail/read", hashMapOf("id" to id), Any::class.java)
        getMailUnreadCount()
    }

    /** Marks every mail read, here and on the server (id 0). */
    fun signAllReaded() {
        MailDBManager().signAllReaded()
        sendBase64Task<Any>("/wallet/mail/read", hashMapOf("id" to 0L), Any::class.java)
        getMailUnreadCount()
    }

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
