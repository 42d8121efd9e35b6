/*
 * Lets the user withdraw money from a wallet balance. It reads wallet info once from
 * WalletInfoUtils, shows the tip and the available balance, and checks every edit of the amount
 * field to show the fee and the net amount. The withdraw button works out the fee again and asks
 * for confirmation. It then creates the withdrawal through RedSocketApi, passes the returned token
 * to WalletClient, and queries the order status by its requestId. One shared ProgressDialog stays
 * up across these steps; each end path dismisses it after a 500 ms delay, and onResume also
 * dismisses it.
 */
package com.jallalia.lib.red.ui.wallet.withdraw

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import com.fenretix.sdk.wepay.interfaces.AuthType
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setEmptyWithEnabled
import com.jallalia.lib.extend.setTextWithFocusableToLast
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.bean.BeanSXWalletInfo
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.red.utils.WalletInfoUtils
import com.jallalia.lib.red.widget.PriceInputTextWatcher
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.BigDecimalUtils
import com.jallalia.utlis.ToastUtil
import kotlinx.android.synthetic.main.activity_withdraw.*
import org.jetbrains.anko.textColor

/**
 * The activity is its own TextWatcher, so afterTextChanged on the amount field drives checkAmount.
 */
class WithdrawActivity : BaseActivity(), TextWatcher {
    /**
     * A snapshot taken once in initEventAndData; checkAmount and the withdraw click both read it.
     * When it is null, neither of them enables or submits anything.
     */
    private var mWalletInfo: BeanSXWalletInfo? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_withdraw
    }

    override fun initEventAndData() {
        mWalletInfo = WalletInfoUtils.getInstance().sxWalletData
        if (!TextUtils.isEmpty(mWalletInfo?.tip)) {
            visible(tv_tag_2)
            // The tip may hold the two-character sequence backslash-n; it is turned into real line
            // breaks before it is shown.
            tv_tip.text = mWalletInfo?.tip?.replace("\\n", "\n")
        } else {
            gone(tv_tag_2)
        }
        tv_can_withdraw.text =
            getString(R.string.red_cant_withdraw_with, RedUtils.getRealAmountByTwo(mWalletInfo?.balance))
        setEmptyWithEnabled(bt_withdraw, et_amount)
        // TextView calls listeners in the order they were added, so PriceInputTextWatcher sees
        // each edit before this activity's afterTextChanged.
        et_amount.addTextChangedListener(PriceInputTextWatcher(et_amount))
        et_amount.addTextChangedListener(this)
    }

    override fun initViewClick() {
        if (IntlUtils.isSimplifiedChinese()) {
            visible(tv_problem)
        } else {
            gone(tv_problem)
        }
        tv_problem.setOnClickListener { AroUtils.goProblemActivity(8, getString(R.string.red_lqxgwt)) }
        bt_withdraw.setOnClickListener {
            // This check is needed because the button can be pressed with text that is not a
            // number.
            val amount = et_amount.text.toString().toDoubleOrNull()
            if (amount == null) {
                setErrorTag(getString(R.string.red_withdraw_money_cant_empty))
                return@setOnClickListener
            }
            val walletInfo = mWalletInfo ?: return@setOnClickListener
            // Picks the same fee formula as checkAmount: at or above boundary the fixed part is
            // bAmount, below it is sAmount. Any exception while reading these fields makes the fee
            // 0.
            val compareAmount = try {
                val rate = walletInfo.rate.toDouble()
                val sAmount = RedUtils.getRealAmount(walletInfo.sAmount)
                val bAmount = RedUtils.getRealAmount(walletInfo.bAmount)
                val boundary = RedUtils.getRealAmount(walletInfo.boundary)
                if (amount >= boundary) {
                    amount * rate + bAmount
                } else {
                    sAmount + amount * rate
                }
            } catch (e: Exception) {
                e.printStackTrace()
                0.toDouble()
            }
            // Rejects amounts the fee would eat up. Example: amount 1, rate 0.01 and sAmount 2
            // give a fee of 2.01, so 1 - 2.01 < 0 and the error is shown.
            if (amount - compareAmount < 0) {
                setErrorTag(getString(R.string.red_will_nothing_to_wallet))
                return@setOnClickListener
            }
            // The dialog title shows the rounded fee. On confirm, the amount is converted back
            // with toRealAmount into the same units as balance before it is sent.
            ConfirmCancelDialog()
                .setTitle(getString(R.string.red_this_time_reduce_money, BigDecimalUtils.roundTwo(compareAmount)))
                .setConfirmListener { createWithdraw(RedUtils.toRealAmount(amount)) }
                .show(mActivity)
        }
        tv_withdraw_all.setOnClickListener {
            setErrorTag("")
            // Reads the singleton again rather than mWalletInfo. Setting the text fires
            // afterTextChanged, so checkAmount runs at once on the full balance.
            val sxWalletData = WalletInfoUtils.getInstance().sxWalletData
            et_amount.setTextWithFocusableToLast(RedUtils.getRealAmountByTwo(sxWalletData?.balance))
        }
    }

    /**
     * 提现申请
     */
    internal fun createWithdraw(amount: Int) {
        // The progress dialog is not dismissed here on success. It stays up through sendEvoke and
        // is dismissed in getWithDrawStatus.
        ProgressDialog.getInstance().showPro(mActivity)
        RedSocketApi.sxCreateWithdraw(amount.toLong())
            .setOnFail { code, errMsg, _ ->
                ToastUtil.showLong(errMsg)
                tv_can_withdraw?.postDelayed({ ProgressDialog.getInstance().dismiss() }, 500)
            }.setOnSuss { data, _ ->
                if (data == null) tv_can_withdraw?.postDelayed({ ProgressDialog.getInstance().dismiss() }, 500)
                data?.apply {
                    // The token from the create call authorises the withdrawal. Only when this
                    // succeeds is the order status queried with the same requestId.
                    WalletClient.getInstance().sendEvoke(mActivity, AuthType.WITHHOLDING, token) { success, msg ->
                        if (success) {
                            getWithDrawStatus(requestId)
                        } else {
                            val newMsg = msg ?: getString(R.string.red_withdraw_fail)
                            ToastUtil.showLong(newMsg)
                            tv_can_withdraw?.postDelayed({ ProgressDialog.getInstance().dismiss() }, 500)
                        }
                    }
                }
            }
    }

    /**
     * 请求提现状态
     */
    internal fun getWithDrawStatus(requestId: String) {
        // Both outcomes dismiss the shared progress dialog; only the failure path shows the error
        // text from the server.
        RedSocketApi.sxWithdrawQuery(requestId.toLong())
            .setOnFail { code, errMsg, _ ->
                tv_can_withdraw?.postDelayed({ ProgressDialog.getInstance().dismiss() }, 500)
                ConfirmDialog()
                    .setTitle(getString(R.string.red_withdraw_fail))
                    .setContent(errMsg)
                    .setConfirm(getString(R.string.red_i_konw))
                    .show(supportFragmentManager)
            }.setOnSuss { data, _ ->
                tv_can_withdraw?.postDelayed({ ProgressDialog.getInstance().dismiss() }, 500)
                // Only these four status strings get a dialog. A null payload or any other status
                // leaves the screen as it is, with the progress dialog gone.
                when (data?.orderStatus) {
                    "SUCCESS" -> {
                        showDialog(getString(R.string.red_withdraw_suss), "")
                    }
                    "PROCESS" -> {
                        showRechagingDialog(requestId)
                    }
                    "FAIL",
                    "CANCEL" -> {
                        ConfirmDialog()
                            .setTitle(getString(R.string.red_withdraw_fail))
                            .setConfirm(getString(R.string.red_i_konw))
                            .show(supportFragmentManager)
                    }
                }
            }
    }

    fun showDialog(title: String, content: String) {
        // The close button is hidden and outside taps are ignored, so confirm is the only way out,
        // and it finishes the activity.
        ConfirmDialog()
            .setTitle(title)
            .apply { if (!TextUtils.isEmpty(content)) setContent(content) }
            .setConfirm(getString(R.string.red_i_konw))
            .setCloseVisible(false)
            .setConfirmListener {
                finish()
            }.setOutCancel(false)
            .show(supportFragmentManager)
    }

    fun showRechagingDialog(requestId: String) {
        ConfirmCancelDialog()
            .setTitle(getString(R.string.red_withdraw_deal))
            .setContent(getString(R.string.red_withdraw_system_fast))
            .setConfirm(getString(R.string.red_i_konw))
            .setCancel(getString(R.string.red_next_search))
            .setCancelListener {
                getWithDrawStatus(requestId)
            }
            .setConfirmListener {
                finish()
            }
            .setOutCancel(false)
            .show(supportFragmentManager)
    }

    override fun onResume() {
        super.onResume()
        // Dismisses any progress dialog still showing when the activity comes back to the
        // foreground.
        ProgressDialog.getInstance().dismiss()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // toString on a null Editable gives "null", which does not parse, so it is handled as an
        // empty amount.
        checkAmount(s.toString().toDoubleOrNull())
    }

    /**
     * 检验提现数额 正确之后解锁按钮
     */
    private fun checkAmount(amount: Double?) {
        // The button starts out disabled, and only the two fee branches below enable it. Every
        // error return, or an exception, leaves it disabled.
        bt_withdraw.isEnabled = false
        if (amount == null) {
            setErrorTag("")
            return
        }
        // toRealAmount puts the typed amount into the same units as balance, so it can be compared
        // with balance directly.
        val realTotalAmount = RedUtils.toRealAmount(amount)
        val total = mWalletInfo?.balance ?: 0
        if (realTotalAmount > total) {
            setErrorTag(getString(R.string.red_wallet_no_money))
            return
        }
        val walletInfo = mWalletInfo ?: return
        try {
            val rate = walletInfo.rate.toDouble()
            val sAmount = RedUtils.getRealAmount(walletInfo.sAmount)
            val bAmount = RedUtils.getRealAmount(walletInfo.bAmount)
            val lowest = RedUtils.getRealAmount(walletInfo.lowest)
            val tallest = RedUtils.getRealAmount(walletInfo.tallest)
            val boundary = RedUtils.getRealAmount(walletInfo.boundary)
            // The checks run in order: zero, below lowest, above tallest, and only then the fee
            // formula chosen by boundary.
            when {
                amount == 0.toDouble() -> {
                    setErrorTag(getString(R.string.red_withdraw_cant_zero))
                }
                amount < lowest -> {
                    setErrorTag((getString(R.string.red_withdraw_cant_small_than, RedUtils.getRealAmountByTwo(mWalletInfo?.lowest ?: 1000))))
                }
                amount > tallest -> {
                    setErrorTag((getString(R.string.red_withdraw_cant_more_than, RedUtils.getRealAmountByTwo(mWalletInfo?.tallest ?: 500000))))
                }
                // Example: rate 0.01, bAmount 2 and amount 300 at or above boundary 200 give
                // compute 300*0.01+2 = 5.00. The percentage shows as "1.0" and extra as "+2.0"
                // followed by the unit, and income 295.00 goes on the button.
                amount >= boundary -> {
                    val compute = BigDecimalUtils.round(amount * rate + bAmount, 2)
                    val income = amount - compute
                    val extra = if (bAmount != 0.toDouble()) {
                        "+" + bAmount + getString(R.string.red_rmb_unit)
                    } else {
                        ""
                    }
                    // setErrorTag resets the button text, so the button text must be set after it.
                    // Otherwise the net amount would be overwritten.
                    setErrorTag(getString(
                        R.string.red_withdraw_calculate_function,
                        BigDecimalUtils.roundTwo(compute),
                        "${rate * 100}",
                        extra
                    ))
                    bt_withdraw.text = if (income > 0) {
                        getString(R.string.red_confirm_income_money_with, BigDecimalUtils.roundTwo(income))
                    } else {
                        getString(R.string.red_confirm)
                    }
                    bt_withdraw.isEnabled = true
                }
                else -> {
                    // Example: rate 0.01, sAmount 1 and amount 50 below boundary give compute 1.50
                    // and income 48.50. When income is not positive, the button just reads
                    // confirm.
                    val compute = BigDecimalUtils.round(amount * rate + sAmount, 2)
                    val income = amount - compute
                    val extra = if (sAmount != 0.toDouble()) {
                        "+" + sAmount + getString(R.string.red_rmb_unit)
                    } else {
                        ""
                    }
                    setErrorTag(getString(
                        R.string.red_withdraw_calculate_function,
                        BigDecimalUtils.roundTwo(compute),
                        "${rate * 100}",
                        extra
                    ))
                    bt_withdraw.text = if (income > 0) {
                        getString(R.string.red_confirm_income_money_with, BigDecimalUtils.roundTwo(income))
                    } else {
                        getString(R.string.red_confirm)
                    }
                    bt_withdraw.isEnabled = true
                }
            }
        } catch (e: Exception) {
            // A field that fails to parse lands here, after the button was disabled, so no fee
            // text is shown and the button stays off.
            e.printStackTrace()
        }
    }

    /**
     * Shared by errors and fee text alike; an empty string clears the tag. It also resets the
     * button label, so a net amount shown earlier never outlives a new message.
     */
    private fun setErrorTag(string: String, color: Int = R.color.red_f76666) {
        tv_tag.text = string
        tv_tag.textSize = 12.toFloat()
        tv_tag.textColor = ContextCompat.getColor(mActivity, color)
        bt_withdraw.text = getString(R.string.red_confirm)
    }
}
