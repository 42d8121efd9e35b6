/*
 * Shows a popup list of bank cards from the cached wallet config and hands the tapped card back to
 * the caller. The launching intent's extra status picks the mode: true lists recharge banks,
 * anything else lists withdrawal banks. initUI sets the title, wires the adapter and loads the
 * list. Coming back from the add-card screen re-initialises the wallet, re-queries the config for
 * the same mode and reloads.
 */
package com.jallalia.lib.red.ui.mowallet.selector

import android.content.Intent
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jallalia.lib.base.BasePopupActivity
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.adapter.SelectableBankCardAdapter
import com.jallalia.lib.red.bean.BeanMoBankCard
import com.jallalia.lib.red.ui.mowallet.bank.MyBankActivity
import com.jallalia.lib.red.utils.JxWalletInfoUtils

import java.io.Serializable

import org.jetbrains.anko.startActivityForResult

class BankCardSelectorActivity : BasePopupActivity() {


    override fun getContentViewId(): Int = R.layout.dialog_bank_card_picker

    override fun dialogHeight(): Int? = WindowManager.LayoutParams.WRAP_CONTENT

    override fun initEventAndData() {
    }


    /**
     * 是否从充值过来
     */
    private var mSelectFromRecharge: Boolean = false

    /**
     * Given to mAdapter at creation and afterwards only cleared and refilled in place, never
     * reassigned.
     */
    private val mData = mutableListOf<BeanMoBankCard>()
    private lateinit var mAdapter: SelectableBankCardAdapter

    override fun initUI() {
        super.initUI()

        // A missing or non-Boolean extra falls back to false, which selects withdrawal mode.
        mSelectFromRecharge = intent.getExtraStatus() as? Boolean ?: false

        if (mSelectFromRecharge) {
            findViewById<TextView>(R.id.tv_title).text = "选择支付方式"
        } else {
            findViewById<TextView>(R.id.tv_title).text = "选择到账银行卡"
        }

        mAdapter = SelectableBankCardAdapter(this, mData)
        findViewById<RecyclerView>(R.id.rv_bank_cards).adapter = mAdapter
        findViewById<RecyclerView>(R.id.rv_bank_cards).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        // A tapped card goes back under the "Bank" key with result code 99 and the popup closes;
        // the cast to Serializable throws for any other type.
        mAdapter.mOnClickListener = {
            val intent = Intent()
            intent.putExtra(
                "Bank", it as Serializable
            )
            setResult(99, intent)
            finish()
        }

        refreshBankList()

    }

    private fun refreshBankList() {
        this.mData.clear()
        // Without a wallet config the list stays empty, and the early return also skips the
        // add-card row update below.
        val walletConfig = JxWalletInfoUtils.getInstance().walletConfig ?: run {
            mAdapter.notifyDataSetChanged()
            return
        }
        if (mSelectFromRecharge) {

            val beanBankCards = walletConfig.rechargeConfig.bankList
            if (!beanBankCards.isNullOrEmpty()) {
                mData.addAll(beanBankCards)
            }

        } else {

            val beanBankCards = walletConfig.withDrawConfig.bankList
            if (!beanBankCards.isNullOrEmpty()) {
                mData.addAll(beanBankCards)
            }

        }

        // Three or more cards hide the add-card row, while two cards leave it visible.
        if (mData.size >= 3) {
            findViewById<LinearLayout>(R.id.ll_add_bank_card).gone()
        } else {
            findViewById<LinearLayout>(R.id.ll_add_bank_card).visible()
        }
        mAdapter.notifyDataSetChanged()

    }

    override fun initViewClick() {
        super.initViewClick()

        findViewById<ImageView>(R.id.iv_back).setOnDebouncedClickListener {
            finish()
        }

        //添加银行卡
        findViewById<LinearLayout>(R.id.ll_add_bank_card).setOnDebouncedClickListener {
            // Request code 99 with extraType 3; the reload happens in onActivityResult.
            startActivityForResult<MyBankActivity>(99, "extraType" to 3)
        }
    }

    /**
     * Every result, whatever its codes or data, triggers a reload: re-init, a query with type 1
     * for recharge or 2 for withdrawal, then refreshBankList in the callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        WalletClient.getInstance().initMoWallet(this) {
            JxWalletInfoUtils.getInstance()
                .queryMoWalletConfig(if (mSelectFromRecharge) 1 else 2) { _, _, _ ->
                    refreshBankList()
                }
        }
    }

}
