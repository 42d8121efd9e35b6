package com.jallalia.lib.red.utils

import android.app.Activity
import com.jallalia.lib.db.mgr.MailDBManager
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.bean.BeanRedSafeTips
import com.jallalia.lib.red.bean.BeanSXWalletInfo
import com.jallalia.lib.red.ui.wallet.AuthWalletActivity
import com.jallalia.lib.extend.show
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import org.jetbrains.anko.startActivity

/**
 * The first wallet as last read from the server (WalletClient.init): its data and status (0 not
 * read yet, 401 not opened, 1 / 201 to be upgraded, 200 in use, or a WALLET_FORBIDDEN_* state).
 */
class WalletInfoUtils private constructor() {

    var walletStatus: Int = 0
    @get:JvmName("sxWalletData")
    var sxWalletData: BeanSXWalletInfo? = null
        private set
    var mSafeTips: BeanRedSafeTips? = null

    fun getSXWalletData(): BeanSXWalletInfo? = sxWalletData

    fun setSXWalletData(data: BeanSXWalletInfo?) {
        sxWalletData = data
        walletStatus = data?.status ?: 0
    }

    fun clearWalletData() {
        setSXWalletData(null)
        mSafeTips = null
    }

    /** Drops what is cached and reads the wallet again. */
    fun updateWallet() {
        clearWalletData()
        WalletClient.instance.init(Utils.getContext())
    }

    /**
     * The opened wallet has a real name: true. Otherwise the user is asked to open it with a real
     * name (AuthWalletActivity) and false is returned.
     */
    fun isHavRealNameAuth(activity: Activity): Boolean {
        if (!sxWalletData?.userName.isNullOrEmpty()) return true
        ConfirmCancelDialog().setTitle(activity.getString(R.string.red_no_realname_auth_tip))
            .setContent(activity.getString(R.string.red_plz_go_auth_in_me))
            .setConfirm(activity.getString(R.string.red_go_realname))
            .setConfirmListener { activity.startActivity<AuthWalletActivity>() }
            .show(activity)
        return false
    }

    /** Keeps the real name the wallet was just opened with (the ID number as shown). */
    fun saveAuthRealInfo(name: String, idCard: String) {
        sxWalletData?.apply {
            userName = name
            idCardNo = idCard
        }
    }

    /**
     * Deletes the wallet's bill notices kept on this device (the wallet mails); result(true) when
     * done.
     */
    fun clearBillLogs(result: (Boolean) -> Unit) {
        val done = try {
            MailDBManager().deleteNoInclude(emptyList())
            true
        } catch (e: Exception) {
            Mloger.e("clearBillLogs $e")
            false
        }
        result(done)
    }

    companion object {
        const val WALLET_FORBIDDEN_CHANGE_PWD = 301
        const val WALLET_FORBIDDEN_CHANGE_PM = 302
        const val WALLET_FORBIDDEN_CHANGE_FACE = 303

        @JvmField
        val instance = WalletInfoUtils()

        @JvmStatic
        fun getInstance() = instance
    }
}
