package com.jallalia.lib.red.ui.wallet

import android.view.View
import androidx.activity.viewModels
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.bean.BeanSXWalletInfo
import com.jallalia.lib.red.ui.mail.MailListActivity
import com.jallalia.lib.red.ui.wallet.bill.BalanceActivity
import com.jallalia.lib.red.ui.wallet.bill.NewBillListActivity
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.red.utils.WalletInfoUtils
import com.jallalia.lib.red.viewmodel.MailViewModel
import com.jallalia.lib.widget.dialog.SecondConfirmDialog
import com.jallalia.utlis.extend.string
import kotlinx.android.synthetic.main.activity_user_wallet.*
import org.jetbrains.anko.startActivity

/**
 * Description 用户钱包
 */
class UserWalletActivity : BaseActivity() {

    private val mViewModel: MailViewModel by viewModels()

    override fun getContentViewId(): Int = R.layout.activity_user_wallet

    override fun initEventAndData() {
        btv_balance.reset()
        // Placeholder shown until wallet data arrives: masked digits, drawn smaller than the real
        // balance in setBalance (13/30 here vs 14/40).
        btv_balance.setAutoBabushaText(string(R.string.red_zhyey) + "\n", 13, R.color.white)
        btv_balance.setAutoBabushaText("*****", 30, R.color.white,1)
        btv_balance.display()
        // the wallet mail: its unread dot, and the way to its list
        mViewModel.mailUnreadCount.observe(this) { v_mail_red.visibility = if (it > 0) View.VISIBLE else View.GONE }
        tv_mail.setOnClickListener { startActivity<MailListActivity>() }
        // the bills: by kind, the balance's history (a tap on the balance), the history's hub
        tv_bill.setOnClickListener { startActivity<NewBillListActivity>("extraData" to 0) }
        btv_balance.setOnClickListener { startActivity<BalanceActivity>() }
        tv_history.setOnClickListener { startActivity<WalletHistoryActivity>() }
        refreshLayout.setOnRefreshListener {
            getWalletData()
            mViewModel.getMailUnreadCount()
        }
    }


    override fun onStart() {
        super.onStart()
        // Reloads on every return to the screen, so the balance is current after coming back from
        // top-up or withdrawal.
        getWalletData()
        mViewModel.getMailUnreadCount()
    }

    private fun getWalletData() {
        WalletClient.getInstance().init(mActivity){
            // Stops the pull-to-refresh spinner whatever the outcome, so a failed load does not
            // leave it spinning.
            refreshLayout.finishRefresh()
            // A false result shows "0.0" instead of keeping the mask. A true result is taken to
            // mean wallet data is loaded; the non-null assertion throws if it is null.
            if (it.toBoolean())setSXData(WalletInfoUtils.getInstance().getSXWalletData()!!)
            else setBalance("0.0")
        }
    }

    private fun setBalance(price: String) {
        // Clears earlier spans first; without this each refresh would append another balance.
        btv_balance.reset()
        btv_balance.setAutoBabushaText(getString(R.string.red_zhyey) + "\n", 14, R.color.white)
        btv_balance.setAutoBabushaText(price, 40, R.color.white,1)
        btv_balance.setAutoBabushaText(getString(R.string.red_rmb_unit), 14, R.color.white,true)
        btv_balance.display()
    }

    private fun setSXData(it: BeanSXWalletInfo) {
        val balance = RedUtils.getRealAmountByTwo(it.balance)
        setBalance(balance)
    }

    override fun initUI() {

    }


    override fun initViewClick() {
        cusActionBar.more.setOnClickListener {
            //删除 账单 和购币记录
            SecondConfirmDialog()
                .setTitle(getString(R.string.red_dialog_title_del_cer))
                .setConfirm(getString(R.string.red_dialog_del_cer))
                .setConfirmListener {
                    // Deletion runs only after the wallet client has finished init; the init
                    // result is not checked here.
                    WalletClient.getInstance().init(mActivity) {
                        //初始化钱包，删除数据
                        WalletInfoUtils.getInstance().updateWallet()
                        mViewModel.deleteCert()
                        //删除数据库账单记录以及购币纪录
                        WalletInfoUtils.getInstance().clearBillLogs{ isSuccess->
                            if (isSuccess){
                                toast.text = getString(R.string.red_bill_del_complete)
                                toast.show()
                            }else{
                                toast.text = getString(R.string.red_bill_del_fail)
                                toast.show()
                            }
                        }
                    }
                }
                .show(mActivity)

        }

        tv_recharge.setOnClickListener {
            // Real-name check comes first; the VIP check runs only if it passes.
            if(!WalletInfoUtils.getInstance().isHavRealNameAuth(mActivity))return@setOnClickListener
            mViewModel.checkVipPermission(this) {
                startActivity<IosBuyActivity>()
            }
        }

        //提现
        tv_withdraw.setOnClickListener{
            if(!WalletInfoUtils.getInstance().isHavRealNameAuth(mActivity))return@setOnClickListener
            mViewModel.checkVipPermission(this) {
                startActivity<IosWithdrawalActivity>()
            }
        }


    }
}
