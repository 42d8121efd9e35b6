/*
 * Shows the wallet balance and links to the bill list, payment settings and recharge or withdraw
 * tips. The balance stays masked as stars until WalletClientV2.initWallet reports success; setData
 * then shows totalMoney as formatted by RedUtils.getRealAmountByTwo. The wallet reloads on every
 * onStart and on each pull-to-refresh, and a refresh also asks the view model for the unread mail
 * count. Recharge and withdraw only show a tip taken from the cached wallet data.
 */
package com.jallalia.lib.red.ui.mowallet

import android.graphics.Typeface
import androidx.activity.viewModels
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClientV2
import com.jallalia.lib.red.bean.BeanWalletInfo
import com.jallalia.lib.red.ui.PaymentSettingsActivity
import com.jallalia.lib.red.ui.wallet.bill.BillListActivity
import com.jallalia.lib.red.utils.JxWalletInfoUtils
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.red.utils.WalletInfoUtilsV2
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.string
import kotlinx.android.synthetic.main.activity_mo_wallet.*
import org.jetbrains.anko.startActivity

class WalletActivity : BaseActivity() {
    private val mViewModel: WalletViewModel by viewModels()

    override fun getContentViewId() = R.layout.activity_mo_wallet

    override fun initViewClick() {
        cusActionBar.more.setOnClickListener { startActivity<BillListActivity>() }
        tv_recharge.setOnDebouncedClickListener {
            val walletData = WalletInfoUtilsV2.getInstance().walletData
            // Falls back to the fixed message when no wallet data is cached or the tip is null.
            val rechargeTip = walletData?.rechargeTip ?: "请联系充值助理"
            showConfirmDialog(rechargeTip)
        }
        tv_withdraw.setOnDebouncedClickListener {
            val walletData = WalletInfoUtilsV2.getInstance().walletData
            val withdrawTip = walletData?.withdrawTip ?: "请联系充值助理"
            showConfirmDialog(withdrawTip)
        }
        tv_pwd_set.setOnDebouncedClickListener {
            startActivity<PaymentSettingsActivity>()
        }
    }

    private fun showConfirmDialog(msg: String) {
        ConfirmDialog().setTitle("提示")
            .setContent(msg)
            .setConfirm(getString(R.string.txt_confirm))
            .show(supportFragmentManager)
    }

    override fun initEventAndData() {
        btv_balance.reset()
        // Before the first load, a label line sits above the masked stars; setBalance later
        // replaces both, because it calls reset first.
        btv_balance.setAutoBabushaText(string(R.string.red_zhyey) + "\n", 14, R.color.white)
        btv_balance.setAutoBabushaText("*****", 40, R.color.white, Typeface.BOLD)
        btv_balance.display()
        refreshLayout.setOnRefreshListener {
            getWalletData()
            mViewModel.getMailUnreadCount()
        }
    }

    override fun initUI() { }

    /**
     * Reloading here means that returning from another screen, such as payment settings, shows a
     * fresh balance.
     */
    override fun onStart() {
        super.onStart()
        getWalletData()
    }

    private var isFlag: Boolean = false

    private fun getWalletData() {
        isFlag = false
        WalletClientV2.getInstance().initWallet {
            // The refresh spinner is stopped on success and on failure alike.
            refreshLayout.finishRefresh()
            // The callback receives a result code. Success assumes walletData has been set, so the
            // !! does not fail.
            if (it.toBoolean()) {
                setData(WalletInfoUtilsV2.getInstance().walletData!!)
                // the screen this one was opened for (WalletClient.goMoWallet's onNextPage) goes on once
                JxWalletInfoUtils.instance.onNextPage?.let { JxWalletInfoUtils.instance.onNextPage = null; it() }
            } else {
                setBalance("*****")
                // On failure the balance is masked again. Code 110 fails silently, and any other
                // failure code shows the network-error toast.
                if(it != 110) {
                    ToastUtil.showLong(getString(R.string.toast_net_error_by_refresh))
                }
            }
        }
    }

    private fun setBalance(price: String) {
        // reset clears the earlier segments, so repeated calls replace the text instead of
        // appending to it.
        btv_balance.reset()
        btv_balance.setAutoBabushaText("¥", 24, R.color.color_B0)
        btv_balance.setAutoBabushaText(price, 40, R.color.color_B0, Typeface.BOLD)
        btv_balance.display()
    }

    private fun setData(walletInfo: BeanWalletInfo) {
        isFlag = true
        setBalance(RedUtils.getRealAmountByTwo(walletInfo.totalMoney))
    }
}
