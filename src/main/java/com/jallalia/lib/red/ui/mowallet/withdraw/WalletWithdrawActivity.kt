/*
 * Runs the wallet withdrawal screen. It reads the cached balance and withdrawal config from
 * JxWalletInfoUtils in initUI. It then re-checks the typed amount on every edit, showing the fee
 * (amount × rate + fixed) and enabling the button only when all checks pass. A click re-validates
 * and asks the view model for permission, then opens a password sheet whose finished input submits
 * the withdrawal. Success is followed by verifyOrderNo and a result dialog; failure leads to a
 * password-error dialog. mWalletInfo, mWithdrawConfig and mSelectedBank are shared by these steps,
 * and the card comes from the config list or from the selector under code 99.
 */
package com.jallalia.lib.red.ui.mowallet.withdraw

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setEmptyWithEnabled
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.setTextWithFocusableToLast
import com.jallalia.lib.extend.visible
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanMoBankCard
import com.jallalia.lib.red.bean.BeanWalletConfig
import com.jallalia.lib.red.bean.BeanWalletInfo
import com.jallalia.lib.red.ui.mowallet.selector.BankCardSelectorActivity
import com.jallalia.lib.red.ui.wallet.setting.findpwd.FindPwdActivity
import com.jallalia.lib.red.utils.JxWalletInfoUtils
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.red.utils.bankIcon
import com.jallalia.lib.red.widget.PriceInputTextWatcher
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.lib.widget.splitedittext.OnInputListener
import com.jallalia.lib.widget.splitedittext.SplitEditTextView
import com.jallalia.utlis.BigDecimalUtils
import com.jallalia.utlis.KeyBoardUtils
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.activity_wallet_withdraw.*
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.startActivity

/**
 * The activity is its own TextWatcher on et_amount, so afterTextChanged drives checkAmount on
 * every edit.
 */
class WalletWithdrawActivity : BaseActivity(), TextWatcher {

    /**
     * Permission check, withdrawal and order verification all run through this view model, and
     * their results come back through the lambdas passed at each call.
     */
    private val mViewModel: WalletWithdrawViewModel by viewModels()

    //钱包数据
    private var mWalletInfo: BeanWalletInfo? = null

    //钱包配置
    private var mWithdrawConfig: BeanWalletConfig.WithDrawConfig? = null

    //选中的银行卡
    private lateinit var mSelectedBank: BeanMoBankCard

    override fun getContentViewId() = R.layout.activity_wallet_withdraw

    /**
     * If no cached config exists, no bank is preselected and the button is not tied to et_amount
     * here; checkAmount still keeps it disabled.
     */
    override fun initUI() {
        super.initUI()
        //刷新钱包显示
        JxWalletInfoUtils.getInstance().walletData?.let {
            mWalletInfo = it
            // The balance is kept in the unit that RedUtils.toRealAmount produces, which is why
            // checkAmount converts the typed amount before comparing.
            tv_can_withdraw.text = "可提现金额￥${RedUtils.getRealAmountByTwo(it.totalMoney)}"
        }
        //刷新钱包配置
        JxWalletInfoUtils.getInstance().walletWithdrawConfig?.let { it ->
            mWithdrawConfig = it
            //提示
            if (!TextUtils.isEmpty(it.tip)) {
                tv_tag_2.visible()
                tv_tip.visible()
                // The config tip holds literal backslash-n sequences, and they are turned into
                // real line breaks for display.
                tv_tip.text = it.tip.replace("\\n", "\n")
            } else {
                tv_tag_2.gone()
                tv_tip.gone()
            }
            //刷新银行卡信息
            it.bankList?.let {
                if (it.isNotEmpty()) {
                    // Only the first card is preselected. A null or empty list leaves
                    // mSelectedBank uninitialized, which the click handler guards with
                    // isInitialized.
                    refreshBank(it.first())
                }
            }
            bt_withdraw.setEmptyWithEnabled(et_amount)
        }
        // Watchers run in the order they are added, so PriceInputTextWatcher handles each edit
        // before this activity's afterTextChanged validates it.
        et_amount.addTextChangedListener(PriceInputTextWatcher(et_amount))
        et_amount.addTextChangedListener(this)

    }

    /**
     * The stored card's recordId is what the permission check and the withdraw call send.
     */
    private fun refreshBank(it: BeanMoBankCard) {
        tv_bank_info.text = it.bank
        iv_bank.bankIcon(it.bank)
        mSelectedBank = it
    }

    override fun initEventAndData() {
    }

    override fun initViewClick() {
        // Opens the selector with request code 99. onActivityResult accepts a card only if the
        // result code is also 99.
        ll_bank_card.setOnDebouncedClickListener {
            AnkoInternals.internalStartActivityForResult(
                this,
                BankCardSelectorActivity::class.java,
                99,
                arrayOf("extraStatus" to false)
            )
        }
        bt_withdraw.setOnClickListener {
            // Empty or non-numeric text parses to null and shows the "cannot be empty" error
            // instead of submitting.
            val amount = et_amount.text.toString().toDoubleOrNull()
            if (amount == null) {
                setErrorTag(getString(R.string.red_withdraw_money_cant_empty))
                return@setOnClickListener
            }
            if (mWalletInfo == null) {
                return@setOnClickListener
            }
            if (mWithdrawConfig == null) return@setOnClickListener
            // The fee here is not rounded, unlike in checkAmount. For example, 100 at rate 0.006
            // with fixed 2.0 gives 0.6 + 2.0 = 2.6. If the calculation throws, the fee falls back
            // to 0.0.
            var fees: Double? = null
            mWithdrawConfig?.let {
                fees = try {
                    val proportion = it.withdrawServiceCharge //手续费比率
                    val fixed = RedUtils.getRealAmount(it.withdrawCoverCharge) //固定手续费
                    if (it.withdrawCoverCharge > 0) {
                        amount.times(proportion).plus(fixed)
                    } else {
                        amount.times(proportion)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    0.0
                }
            }
            // Only a negative net amount blocks the request, so an amount exactly equal to the fee
            // passes.
            if (amount.minus(fees ?: 0.0) < 0) {
                setErrorTag(getString(R.string.red_will_nothing_to_wallet))
                return@setOnClickListener
            }
            if (!::mSelectedBank.isInitialized) return@setOnClickListener
            // The amount is sent in converted units. The realAmount returned by the callback is
            // what the password dialog shows and submits.
            mViewModel.checkWithdrawPermission(
                mSelectedBank.recordId,
                RedUtils.toRealAmount(amount)
            ) { isPass: Boolean, realAmount: Int ->
                if (isPass) {
                    showInputPwdDialog(realAmount, fees)
                }
            }
        }
        // Fills in the whole balance with two decimals. Setting the text fires afterTextChanged,
        // so checkAmount validates it like typed input.
        tv_withdraw_all.setOnClickListener {
            setErrorTag("")
            et_amount.setTextWithFocusableToLast(RedUtils.getRealAmountByTwo(JxWalletInfoUtils.getInstance().walletData?.totalMoney))
        }
    }

    /**
     * amount is in converted units, and fees is only displayed. Finishing the password input
     * dismisses the sheet and calls withdraw with that password; msg from a success is used as the
     * order number.
     */
    fun showInputPwdDialog(amount: Int, fees: Double?) {
        NiceDialog().setLayoutId(R.layout.dialog_input_pay_pwd)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.getView<View>(R.id.iv_close).setOnDebouncedClickListener {
                        dialog.dismiss()
                    }
                    holder.getView<TextView>(R.id.tv_yuan).text = RedUtils.getRealAmountByTwo(amount)
                    holder.getView<TextView>(R.id.tv_hint).text =
                        "手续费 ￥${BigDecimalUtils.roundTwo(fees ?: 0.0)}"
                    val et = holder.getView<SplitEditTextView>(R.id.et_password)
                    et.setOnInputListener(object : OnInputListener() {
                        override fun onInputFinished(content: String) {
                            dialog.dismiss()
                            mViewModel.withdraw(mSelectedBank.recordId, amount, content) { isSuccess: Boolean, code: Int, msg: String ->
                                if (isSuccess) {
                                    queryResult(msg)
                                } else {
                                    showPasswordErrorDialog(code, msg, amount, fees)
                                }
                            }
                        }
                    })
                }

                override fun resumeView(view: View, dialog: BaseNiceDialog) {
                    super.resumeView(view, dialog)
                    // The keyboard is raised 100 ms after the sheet resumes, and the dismiss
                    // listener hides it again.
                    view.postDelayed({
                        KeyBoardUtils.showSoftInput(view.findViewById<SplitEditTextView>(R.id.et_password))
                    }, 100)
                }
            })
            .setOutCancel(true)
            .setShowBottom(true)
            .setOnDismissListener {
                KeyBoardUtils.hideSoftInput(this)
            }
            .showNow(supportFragmentManager, "InputPayPwd")
    }

    /**
     * 校验提交订单的结果
     */
    private fun queryResult(orderNo: String) {
        // Only code picks the dialog. 200 and 400 show dialogs whose confirm finishes the
        // activity; 300 shows a processing notice that keeps the screen; any other code shows
        // nothing.
        mViewModel.verifyOrderNo(orderNo) { isSuss: Boolean, code: Int, errorMessage: String ->
            when (code) {
                200 -> showDialog(getString(R.string.red_withdraw_suss), "")
                300 -> showRechagingDialog()
                400 -> showDialog(getString(R.string.red_withdraw_fail), errorMessage)
            }
        }
    }

    /**
     * With code 811 the cancel button reopens the password sheet with the same amount and fees;
     * any other code makes it just close. Confirm opens FindPwdActivity.
     */
    fun showPasswordErrorDialog(code: Int, errMsg: String, amount: Int, fees: Double?) {
        ConfirmCancelDialog()
            .setTitle("支付密码错误")
            .setContent(errMsg)
            .setConfirm("忘记密码")
            .setCancel(if (code == 811) "重试" else "关闭")
            .setCancelListener {
                if (code == 811) {
                    showInputPwdDialog(amount, fees)
                }
            }
            .setConfirmListener { startActivity<FindPwdActivity>() }
            .setOutCancel(false)
            .show(supportFragmentManager)
    }

    private fun showRechagingDialog() {
        ConfirmDialog().setTitle("订单正在处理中")
            .setContent("订单正在处理中，暂未查询到提现结果，若长时间未到账，请联系客服。")
            .setConfirm(getString(R.string.red_i_konw))
            .setOutCancel(false)
            .show(supportFragmentManager)
    }

    /**
     * An empty content string leaves the body unset. Confirm always finishes the activity, and the
     * close button is hidden.
     */
    fun showDialog(title: String, content: String) {
        val dialog = ConfirmDialog().setTitle(title)
        if (!TextUtils.isEmpty(content)) {
            dialog.setContent(content)
        }
        dialog.setConfirm(getString(R.string.red_i_konw))
            .setCloseVisible(false)
            .setConfirmListener { finish() }
            .setOutCancel(false).show(supportFragmentManager)
    }

    override fun onResume() {
        super.onResume()
        // Dismisses the shared progress dialog whenever the screen resumes, for example after
        // returning from the selector or FindPwdActivity.
        ProgressDialog.getInstance().dismiss()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        // A null parse (empty or non-numeric text) uses the small 16sp size, and any number
        // switches to 40sp.
        s.toString().toDoubleOrNull().let {
            if (it == null) {
                et_amount.setTextSize(16f)
            } else {
                et_amount.setTextSize(40f)
            }
            checkAmount(it)
        }

    }

    /**
     * The button is disabled first, and each failed check returns early, so it is enabled only
     * when every check passes. The balance check comes before the null checks; with no wallet info
     * the balance counts as 0, so any positive amount reports insufficient funds.
     */
    private fun checkAmount(amount: Double?) {
        bt_withdraw.isEnabled = false
        if (amount == null) {
            setErrorTag("")
            return
        }
        //1 比钱包余额多
        if (RedUtils.toRealAmount(amount) > (mWalletInfo?.totalMoney ?: 0L)) {
            setErrorTag(getString(R.string.red_wallet_no_money))
            return
        }

        if (mWalletInfo == null) return
        if (mWithdrawConfig == null) return

        mWithdrawConfig?.let {
            try {
                val proportion = it.withdrawServiceCharge //手续费比率
                val fixed = RedUtils.getRealAmount(it.withdrawCoverCharge) //固定手续费
                val maxLimit = RedUtils.getRealAmount(it.withdrawMoney)
                //1 提现金额为0
                if (amount == 0.0) {
                    setErrorTag(getString(R.string.red_withdraw_cant_zero))
                    return
                }

                if (amount > maxLimit) {
                    setErrorTag(getString(R.string.red_withdraw_cant_more_than, RedUtils.getRealAmountByTwo(it.withdrawMoney)))
                    return
                }

                // Worked case with rate 0.006 and fixed 2.0: an amount of 100 gives a fee of 2.6,
                // will 97.4 and a button showing 97.40. An amount of 1 gives 2.006, rounded to
                // 2.01, so will is -1.01 and an error is shown.
                val fees: Double = BigDecimalUtils.round((amount.times(proportion)).plus(fixed), 2)
                val will = amount.minus(fees)
                //将到哪
                if (will < 0) {
                    setErrorTag("提现金额小于手续费")
                    return
                }
                val willText =
                    getString(
                        R.string.red_withdraw_calculate_function,
                        BigDecimalUtils.roundTwo(fees),
                        BigDecimalUtils.roundTwo(proportion.times(100)),
                        if (fixed != 0.0) "+${fixed}${getString(R.string.red_rmb_unit)}" else ""
                    )
                setErrorTag(willText)
                // setErrorTag resets the button text, so this label has to be set after it. When
                // will is exactly 0 the button stays enabled with the plain confirm label.
                bt_withdraw.text = if (will > 0) {
                    getString(R.string.red_confirm_income_money_with, BigDecimalUtils.roundTwo(will))
                } else {
                    getString(R.string.red_confirm)
                }
                bt_withdraw.isEnabled = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Used both for errors and for the neutral fee summary, both in the default red. Each call
     * also resets the button text to plain confirm.
     */
    private fun setErrorTag(str: String, res: Int = R.color.red_f76666) {
        tv_tag.text = str
        tv_tag.textSize = 12f
        tv_tag.setTextColor(ContextCompat.getColor(mActivity, res))
        bt_withdraw.text = getString(R.string.red_confirm)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        Mloger.d("onActivityResult - $requestCode $resultCode ${data?.getSerializableExtra("Bank")}")
        // Both the request code and the result code must be 99. An extra that is not a
        // BeanMoBankCard is ignored and keeps the current card.
        if (requestCode == 99 && resultCode == 99) {
            val serializableExtra = data?.getSerializableExtra("Bank")
            val beanMoBankCard = if (serializableExtra is BeanMoBankCard) serializableExtra else null
            beanMoBankCard?.let {
                refreshBank(it)
            }
        }
    }

}
