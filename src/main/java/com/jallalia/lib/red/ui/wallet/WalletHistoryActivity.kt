package com.jallalia.lib.red.ui.wallet

import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.red.R
import com.jallalia.lib.red.ui.wallet.bill.BillListActivity
import com.jallalia.lib.red.RED_UI
import com.jallalia.lib.red.startWalletScreen
import kotlinx.android.synthetic.main.activity_wallet_history.*
import org.jetbrains.anko.startActivity

class WalletHistoryActivity : BaseActivity() {
    override fun getContentViewId(): Int = R.layout.activity_wallet_history
    override fun initEventAndData() {

    }

    /**
     * Each entry only opens a history screen; nothing is loaded on this page.
     */
    override fun initViewClick() {
        item_bill.setOnClickListener{
            startActivity<BillListActivity>()
        }
        item_red.setOnClickListener {
            startWalletScreen(RED_UI + "WalletRedDetailActivity")
        }
    }
}
