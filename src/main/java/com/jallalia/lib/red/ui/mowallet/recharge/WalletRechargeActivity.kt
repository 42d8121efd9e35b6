/*
 * Lets the user top up a wallet from a bank card: it shows a tip and a preselected card from the
 * wallet recharge config, offers preset amounts in a horizontal list, and checks the typed amount
 * against fixed limits. The list and the amount field stay in step through mData and setSelectNor.
 * The pay button places a pre-order through mViewModel, then opens a bottom dialog for the
 * verification code; a complete code is sent to buy, and queryResult turns the order status into a
 * result dialog. mSelectedBank must be set before paying; if it is not, the card selector opens
 * instead, and its result comes back in onActivityResult.
 */
package com.jallalia.lib.red.ui.mowallet.recharge

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder as AdapterViewHolder
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.bean.BeanMoBankCard
import com.jallalia.lib.red.ui.mowallet.selector.BankCardSelectorActivity
import com.jallalia.lib.red.utils.JxWalletInfoUtils
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.red.utils.bankIcon
import com.jallalia.lib.red.widget.PriceInputTextWatcher
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.lib.widget.splitedittext.OnInputListener
import com.jallalia.lib.widget.splitedittext.SplitEditTextView
import com.jallalia.module.setting.widget.VerifyCodeBtn2
import com.jallalia.utlis.KeyBoardUtils
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.activity_wallet_recharge.*
import org.jetbrains.anko.internals.AnkoInternals

class WalletRechargeActivity : BaseActivity(), TextWatcher {

    companion object {
        /**
         * Marks a preset entry that clears the amount field for free input instead of filling in a
         * fixed amount.
         */
        const val OTHER_MONEY = -1
    }

    internal val mViewModel: WalletRechargeViewModel by viewModels()

    /**
     * Set only by refreshBank, from the config's first card or the selector result; the pay button
     * checks isInitialized before using it.
     */
    internal lateinit var mSelectedBank: BeanMoBankCard

    override fun getContentViewId(): Int = R.layout.activity_wallet_recharge

    private val mData = arrayListOf<Memony>()
    /**
     * The limits are in hundredths of the typed unit, because afterTextChanged multiplies the
     * input by 100 before comparing: 1000 allows 10 and more, 500000 allows up to 5000.
     */
    private var mMaxAmount = 500000L
    private var mMinAmount = 1000L
    override fun initUI() {
        super.initUI()
        // 设置提示语和银行卡
        val config = JxWalletInfoUtils.getInstance().getWalletRechargeConfig()
        // With no config, the tip views keep their layout state and no card is preselected.
        if (config != null) {
            if (config.tip.isNotEmpty()) {
                tv_tip_title.visible()
                tv_tip.visible()
                tv_tip.text = config.tip
            } else {
                tv_tip_title.gone()
                tv_tip.gone()
            }


            if (config.bankList.isNullOrEmpty().not()) {
                refreshBank(config.bankList!!.first())
            }
        }
    }

    /**
     * Formats the wallet's totalMoney through RedUtils.getRealAmountByTwo; called on start and
     * again after a successful recharge refreshes the wallet.
     */
    fun refreshAmount() {
        val walletData = JxWalletInfoUtils.getInstance().getWalletData()
        tv_amount.text =
            getString(
                R.string.red_recharge_now_amount_1,
                RedUtils.getRealAmountByTwo(walletData?.totalMoney)
            )
    }

    override fun initEventAndData() {

        refreshAmount()
        // 1. 初始化推荐金额列表
        mData.add(Memony(10, false))
        mData.add(Memony(50, false))
        mData.add(Memony(100, false))
        // Checked from the start to match the amount that setSelectAmount writes just below.
        mData.add(Memony(200, true))
        mData.add(Memony(300, false))
        mData.add(Memony(500, false))
        // Runs before the text watchers are attached at the end of this method, so this first text
        // does not go through afterTextChanged.
        setSelectAmount(200)

        recyclerView.layoutManager = LinearLayoutManager(getMActivity(), RecyclerView.HORIZONTAL, false)
        val mAdapter = object : CommonAdapter<Memony>(getMActivity(), R.layout.item_recharge, mData) {
            override fun convert(holder: AdapterViewHolder?, t: Memony?, position: Int) {
                holder?.apply {
                    val tv = getView<TextView>(R.id.tv_type)
                    if (tv != null) {
                        tv.text = getString(R.string.red_rmb_unit_1, t?.amount.toString())
                        tv.setBackgroundResource(R.drawable.select_blue)
                        // Selection is drawn only through the view's selected state on the
                        // select_blue background.
                        tv.isSelected = t?.isCheck ?: false
                    }
                }

            }
        }
        // Tapping 50 calls setSelectNor(1), which checks the entry and writes "50";
        // afterTextChanged then finds index 1 and calls setSelectNor(1) again, which returns early
        // because that entry is already checked.
        mAdapter.setOnItemClickListener { _, _, i ->
            setSelectNor(i)
        }
        recyclerView.adapter = mAdapter

        // 2. 初始化金额输入控件
        et_amount.addTextChangedListener(PriceInputTextWatcher(et_amount))
        et_amount.addTextChangedListener(this)
    }

    /**
     * Passing -1 clears every check without touching the text; any other index checks that one
     * entry only and fills the field from it.
     */
    fun setSelectNor(position: Int) {

        // -1 设置为全不选中
        if (position == -1) {
            mData.forEach {
                it.isCheck = false
            }
        } else {
            // Stops the loop between text edits and selection: a repeat selection neither rewrites
            // the text nor notifies the list again.
            if (mData[position].isCheck) {
                return
            }
            mData.forEach {
                it.isCheck = false
            }
            mData[position].isCheck = true
            if (mData[position].amount == OTHER_MONEY) {
                setOtherAmount()
            } else {
                setSelectAmount(mData[position].amount)
            }
        }
        recyclerView.adapter?.notifyDataSetChanged()
    }

    override fun initViewClick() {
        ll_bank_card.setOnDebouncedClickListener {
            // Request code 99 is the one onActivityResult accepts when the selector result comes
            // back.
            AnkoInternals.internalStartActivityForResult(
                this@WalletRechargeActivity,
                BankCardSelectorActivity::class.java,
                99,
                arrayOf("extraStatus" to true)
            )
        }

        bt_pay.setOnDebouncedClickListener {
            // Text that is not a number makes the tap do nothing, without showing an error.
            val amount = et_amount.text.toString().toDoubleOrNull() ?: return@setOnDebouncedClickListener
            renderErrorTag("")
            // 隐藏键盘
            KeyBoardUtils.hideSoftInput(getMActivity())
            // 判断用户是否禁用
            if (ProhibitionUtils.isProhibition()) {
                Toast.makeText(this@WalletRechargeActivity, "账号被部分封禁，无法充值", Toast.LENGTH_SHORT).show()
                return@setOnDebouncedClickListener
            }
            // Without a chosen card, the selector opens instead of an order being placed.
            if (!::mSelectedBank.isInitialized) {
                AnkoInternals.internalStartActivityForResult(
                    this@WalletRechargeActivity,
                    BankCardSelectorActivity::class.java,
                    99,
                    arrayOf("extraStatus" to true)
                )
                return@setOnDebouncedClickListener
            }
            // The typed amount goes through RedUtils.toRealAmount; the callback supplies the order
            // number, the amount to show and the phone that got the code.
            mViewModel.preOrder(mSelectedBank.recordId, RedUtils.toRealAmount(amount), false) { orderNo, _, realAmount, phone ->
                NiceDialog().setLayoutId(R.layout.dialog_recharge_verify_code)
                    .setConvertListener(object : ViewConvertListener() {
                        override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                            holder.getView<View>(R.id.iv_close).setOnDebouncedClickListener {
                                dialog.dismiss()
                            }
                            holder.getView<TextView>(R.id.tv_yuan).text = RedUtils.getRealAmountByTwo(realAmount)
                            holder.getView<TextView>(R.id.tv_hint).text =
                                "验证码已发送至 $phone"

                            holder.getView<VerifyCodeBtn2>(R.id.tv_get_verify_code).apply {
                                // 启动倒计时

                                countCode(180)
                                setMTextSize(12f)
                                setMTextSize(12f)
                                setOnClickListener {
                                    // Resending reuses the same order number with the flag set to
                                    // true, and restarts the countdown only in the callback.
                                    mViewModel.preOrder(mSelectedBank.recordId, realAmount, true, orderNo) { _, _, _, _ ->
                                        countCode()
                                    }
                                }

                            }

                            val etVerifyCode = holder.getView<SplitEditTextView>(R.id.et_verify_code)
                            etVerifyCode.setOnInputListener(object : OnInputListener() {
                                    override fun onInput(v: String) {
                                    }

                                    // Called once the split field holds a full code; an empty
                                    // error from buy leads to the status query, anything else
                                    // marks the code field as wrong.
                                    override fun onSucc(v: String) {
                                        mViewModel.buy(orderNo, v) { orderNo, errMsg ->

                                            if (errMsg.isNullOrEmpty()) {
                                                queryResult(orderNo)
                                            } else {
                                                etVerifyCode.showError()
                                            }
                                        }
                                    }
                                })
                        }

                        override fun resumeView(view: View, dialog: BaseNiceDialog) {
                            super.resumeView(view, dialog)
                            // The 100 ms delay lets the dialog view be shown before the keyboard
                            // is asked to focus the code field.
                            view.postDelayed({
                                KeyBoardUtils.showSoftInput(view.findViewById<SplitEditTextView>(R.id.et_verify_code))
                            }, 100)
                        }
                    })
                    .setOutCancel(true)
                    .setShowBottom(true)
                    .setOnDismissListener { KeyBoardUtils.hideSoftInput(this@WalletRechargeActivity) }
                    .showNow(supportFragmentManager, "RechargeCode")
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Dismisses the shared progress dialog each time this screen returns to the foreground.
        ProgressDialog.getInstance().dismiss()
    }

    private fun refreshBank(bank: BeanMoBankCard) {
        tv_bank_info.text = bank.bank
        val iv = iv_bank

        bankIcon(iv, bank.bank)

        // Stored last, after the label and icon are updated from the card's bank name.
        mSelectedBank = bank
    }

    internal fun queryResult(orderNo: String) {
        // Status 200 shows success, 400 shows the server message as a failure, and 300 shows the
        // processing notice; any other status shows nothing.
        mViewModel.verifyOrderNo(orderNo) { _, status, message ->
            // 回掉状态: 200 成功, 300 充值中,400 充值失败
            when (status) {
                200 -> {
                    showRechargeSuccessDialog()
                }

                400 -> {
                    showRechargeFailed(message)
                }

                300 -> {
                    showRechagingDialog()
                }
            }
        }
    }

    /**
     * The tag is always made visible, so passing an empty string clears the error rather than
     * hiding the view.
     */
    private fun renderErrorTag(tag: String) {
        tv_tag.text = tag
        tv_tag.visible()
    }

    private fun showRechargeSuccessDialog() {
        // 刷新余额
        WalletClient.getInstance().initMoWallet(getMActivity()) {
            refreshAmount()
        }

        val title = getString(R.string.red_recharge_suss)
        val message = ""

        showDialog(title, message)
    }

    private fun showRechargeFailed(failMsg: String) {
        val title = getString(R.string.red_recharge_fail)
        showDialog(title, failMsg)
    }


    private fun showRechagingDialog() {
        // Unlike showDialog, its confirm keeps the screen open, so the user can check again or pay
        // once more.
        ConfirmDialog()
            .setTitle("订单正在处理中")
            .setContent("订单正在处理中，暂未查询到支付结果，若产生扣款。但长时间未到账，请联系客服")
            .apply {
                setConfirm(this@WalletRechargeActivity.getString(R.string.txt_know))
                setConfirmListener { }
                setOutCancel(false)
            }.show(supportFragmentManager)
    }


    fun showDialog(title: String, content: String) {

        ConfirmDialog()
            .setTitle(title)
            .setContent(content)
            .apply {
                setConfirm(this@WalletRechargeActivity.getString(R.string.txt_know))
                setCloseVisible(false)
                // Confirming any result dialog closes the recharge screen, and setOutCancel(false)
                // keeps a tap outside from dismissing it.
                setConfirmListener {
                    finish()
                }
                setOutCancel(false)
            }.show(supportFragmentManager)
    }


    fun setSelectAmount(amount: Int) {
        et_amount.setText("${amount}")
        // The cursor goes to the end, so for 200 it lands at position 3.
        et_amount.setSelection(("${amount}").length)
        KeyBoardUtils.showSoftInput(et_amount)
    }

    fun setOtherAmount() {
        et_amount.setText("")
        et_amount.setSelection(0)
        KeyBoardUtils.showSoftInput(et_amount)
    }

    class Memony(
        var amount: Int,
        var isCheck: Boolean
    )

    /**
     * The button stays disabled unless every check below passes, so "." or a blocked amount leaves
     * it off.
     */
    override fun afterTextChanged(s: Editable?) {
        bt_pay.isEnabled = false
        // 非数字时使用小字号，数字时使用大字号
        s.toString().toDoubleOrNull().also { amount ->
            if (amount == null) {
               // Text that is not a number, such as an empty field, gets the small size; any
               // number gets the large one.
               et_amount.textSize = 16f
            } else {
                et_amount.textSize = 40f
            }
        }

        if (TextUtils.isEmpty(s.toString())) {
            val errMsg = getString(R.string.red_recharge_amount_empty)
            renderErrorTag(errMsg)
            // An empty field unchecks every preset entry and shows the empty-amount error.
            setSelectNor(-1)
            return
        }
        if (s.toString() == ".") {
            return
        }
        /**
         * Converts to the limits' unit: "12.5" becomes 1250.0, which is inside 1000..500000, so
         * the button is enabled.
         */
        val amount = s.toString().toDouble() * 100

        var toMemonyIndex = -1
        for ((index, memony) in mData.withIndex()) {
            // Compared as doubles, so "50" and "50.0" both select the 50 entry; an amount with no
            // matching entry clears the selection.
            if (memony.amount.toDouble() == s.toString().toDouble()) {
                toMemonyIndex = index
                break
            }
        }
        setSelectNor(toMemonyIndex)

        /**
         * "0" or "0.00" reaches here with no preset selected and shows the zero-amount error.
         */
        if (amount == 0.0) {
            val errMsg = getString(R.string.red_recharge_amount_0)
            renderErrorTag(errMsg)
            return
        }

        /**
         * "5" gives 500, below 1000, so the error shows the minimum formatted through
         * getRealAmountByTwo.
         */
        if (amount < mMinAmount) {
            val errMsg = getString(R.string.red_recharge_amount_less, RedUtils.getRealAmountByTwo(mMinAmount))
            renderErrorTag(errMsg)
            return
        }

        if (amount > mMaxAmount) {
            val errMsg = getString(R.string.red_recharge_amount_many, RedUtils.getRealAmountByTwo(mMaxAmount))
            renderErrorTag(errMsg)
            return
        }

        renderErrorTag("")
        bt_pay.isEnabled = true
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun onStop() {
        super.onStop()
        KeyBoardUtils.hideSoftInput(et_amount)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Mloger.d("onActivityResult - $requestCode $resultCode ${data?.getSerializableExtra("Bank")}")

        // The selector answers with result code 99 and the chosen card in the "Bank" extra; other
        // results leave the current card as it is.
        if (requestCode == 99 && resultCode == 99 && data != null) {
            // 银行卡选择成功，刷新银行卡
            val bank = data.getSerializableExtra("Bank")
            // The nullable check also passes for null, so the null check below is still needed
            // before refreshing.
            if (bank is BeanMoBankCard?) {
                if (bank != null) {
                    refreshBank(bank)
                }
            }
        }
    }
}
