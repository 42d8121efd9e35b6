/*
 * Shows the detail page for one wallet bill or transfer. The fragment reads the wallet type, bill
 * type, an optional bill bean, an optional order id and an optional child type from its arguments.
 * Then it either renders the bean at once or asks the presenter to fetch data by order id.
 * renderSxBill and renderSxTransfer each rebuild a three-part header in btv_balance, then refill
 * the shared items list of label/value pairs through helpers chosen by mType, mWalletType and
 * status codes. setItemViews turns that list into rows, so the list must be cleared first and
 * filled completely before that call.
 */
package com.jallalia.lib.red.ui.wallet.bill

import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import com.jallalia.lib.base.BaseMVPFragment
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanSxBill
import com.jallalia.lib.red.bean.BeanSxTransferInfo
import com.jallalia.lib.red.presenter.NewBillContract
import com.jallalia.lib.red.presenter.NewBillPresenter
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.utlis.ClipboardUtils
import com.jallalia.utlis.DensityUtil
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.fragment_bill_detail_new.*

@RequiresPresenter(NewBillPresenter::class)
class NewBillDetailFragment : BaseMVPFragment<NewBillPresenter>(), NewBillContract.View {
    // Order id passed to the presenter. It comes from the arguments, or else from the bean's
    // request id through getRequestId.
    private var mOrderId: String? = null
    // Bill direction. 1 renders as income with a "+" sign, and any other value gets "-".
    // renderSxBill also uses 2 for spending and 3 for withdrawal.
    private var mType: Int? = 0
    // Wallet type read from the arguments. Values 0 and 1 pick different status mappings, labels
    // and row sets throughout the class.
    private var mWalletType: Int = 0
    // Bill passed in the arguments. It may be null when the caller gives only an order id.
    private var mBeanBill: BeanSxBill? = null
    // Child type taken from the arguments or derived from the bean. Values 2, 4 and 5 trigger a
    // fetch, and 6 selects the balance layout in renderSxBill.
    private var mChildType: Int? = null

    override fun getContentViewId() = R.layout.fragment_bill_detail_new

    override fun initEventAndData() {
        // Nothing is read or drawn unless extraValue holds an Int, so a missing wallet type leaves
        // the page empty.
        val renderType = arguments?.get("extraValue")
        if (renderType is Int) {
            mWalletType = renderType
            // Without an Int extraType the method returns before any state is set.
            val renderId = arguments?.get("extraType") as? Int ?: return
            mType = renderId
            mBeanBill = arguments?.get("extraData") as? BeanSxBill
            mOrderId = arguments?.get("extraId") as? String
            mChildType = arguments?.get("extraStatus") as? Int
            if (mBeanBill != null && mChildType == null) {
                // Derives the child type only when a bean exists and the caller gave none. mType
                // was set just above, so the non-null assertion holds here.
                mChildType = RedUtils.getSxBillType(mWalletType, mType!!, mBeanBill!!)
            }
            // At least a bean or an order id is needed, because either a direct render or a fetch
            // follows.
            if (mBeanBill == null && mOrderId == null) {
                return
            }
            // An explicit id wins. Otherwise the bean's id is used, for example a bean with
            // newRequestId "N1" gives "N1".
            mOrderId = mOrderId ?: getRequestId(mBeanBill) ?: ""
            // Child types 2 and 4 fetch with mType left as it came in.
            if (mChildType != null && mChildType == 2) {
                presenter.getSXBillData(mOrderId!!, mChildType, mWalletType)
                return
            }
            if (mChildType != null && mChildType == 4) {
                presenter.getSXBillData(mOrderId!!, mChildType, mWalletType)
                return
            }
            if (mChildType != null && mChildType == 5) {
                // Child type 5 forces mType to 3 before fetching, so a bill rendered afterwards
                // takes the withdrawal branch of renderSxBill.
                mType = 3
                presenter.getSXBillData(mOrderId!!, mChildType, mWalletType)
                return
            }
            // Any other child type renders the passed bean without fetching. If only an order id
            // was given, nothing is drawn.
            mBeanBill?.let { renderSxBill(it) }
        }
    }

    override fun renderSxTransfer(data: BeanSxTransferInfo) {
        // The header is built as three appended segments between reset and display: sign, amount,
        // then status.
        btv_balance.reset()
        btv_balance.setAutoBabushaText(
            if (mType != null && mType == 1) "+" else "-", 30, R.color.theme_text_color,
            Typeface.BOLD
        )
        btv_balance.setAutoBabushaText(
            "${RedUtils.getRealAmountByTwo(data.amount)}\n",
            40, R.color.theme_text_color, Typeface.BOLD
        )
        // Wallet type 0 maps orderStatus through RedUtils.getBillStatus. Every other wallet type
        // shows the fixed success text.
        btv_balance.setAutoBabushaText(
            if (mWalletType == 0) {
                RedUtils.getBillStatus(data.orderStatus)
            } else {
                "成功"
            }, 16, R.color.black
        )
        btv_balance.display()
        // Cleared so that a repeated render replaces the rows instead of adding to them.
        items.clear()
        items.add(getString(R.string.red_bill_type) to string(if (mType != null && mType == 1) R.string.red_bill_income else R.string.red_bill_spending))
        items.add(getString(R.string.red_bill_pay_way) to getString(R.string.red_bill_balance))
        // Completion time is preferred, and creation time is used when it is null or empty.
        if (!TextUtils.isEmpty(data.completeDatetime)) {
            items.add(getString(R.string.red_bill_time) to data.completeDatetime)
        } else {
            items.add(getString(R.string.red_bill_time) to data.createTime)
        }
        // The numeric requestId is passed as text. A non-empty newRequestId takes its place.
        items.add(getString(R.string.red_bill_no) to getRequestId(data.requestId.toString(), data.newRequestId))
        //余额
        if (mWalletType == 1) {
            items.add("余额" to RedUtils.getRealAmountByTwo(data.balance))
        }
        // Only wallet types 1 and 0 add status-specific rows. Other wallet types stop after the
        // common rows.
        when (mWalletType) {
            1 -> showMoTransInfo(RedUtils.getMoTransferStatus(data.statusCode), data)
            0 -> showTransInfo(RedUtils.getTransferStatus(data.orderStatus), data)
        }
        setItemViews()
    }

    // For income (mType 1), status codes 6 and 7 add remark, payee, sender and refund reason. Code
    // 1 adds the same rows without the reason, and any other code adds nothing. For non-income
    // bills the remark is always the fixed transfer text, followed by payee and sender.
    private fun showMoTransInfo(code: Int, data: BeanSxTransferInfo) {
        if (mType != null && mType == 1) {
            when (code) {
                7 -> {
                    items.add(getString(R.string.red_bill_remark) to data.remark)
                    items.add(getString(R.string.red_bill_payee) to data.receiverNickName)
                    items.add(getString(R.string.red_bill_transfer_person) to data.senderNickName)
                    items.add(getString(R.string.red_bill_transfer_refund_reason) to data.reason)
                }
                6 -> {
                    items.add(getString(R.string.red_bill_remark) to data.remark)
                    items.add(getString(R.string.red_bill_payee) to data.receiverNickName)
                    items.add(getString(R.string.red_bill_transfer_person) to data.senderNickName)
                    items.add(getString(R.string.red_bill_transfer_refund_reason) to data.reason)
                }
                1 -> {
                    items.add(getString(R.string.red_bill_remark) to data.remark)
                    items.add(getString(R.string.red_bill_payee) to data.receiverNickName)
                    items.add(getString(R.string.red_bill_transfer_person) to data.senderNickName)
                }
            }
        } else {
            items.add(getString(R.string.red_bill_remark) to "转账")
            items.add(getString(R.string.red_bill_payee) to data.receiverNickName)
            items.add(getString(R.string.red_bill_transfer_person) to data.senderNickName)
        }
    }

    // Code 1 shows the sender's name for income and the payee's name otherwise. Codes 6 and 7 both
    // show a refund with the payee and differ only in the reason string. Other codes add no rows.
    // Names come from RedUtils.showName, using the nickname and real name.
    private fun showTransInfo(code: Int, data: BeanSxTransferInfo) {
        when (code) {
            1 -> {
                items.add(getString(R.string.red_bill_remark) to getString(R.string.red_bill_transfer_receive))
                if (mType != null && mType == 1) {
                    items.add(getString(R.string.red_bill_transfer_person) to RedUtils.showName(data.senderNickName, data.senderRealName))
                } else {
                    items.add(getString(R.string.red_bill_payee) to RedUtils.showName(data.receiverNickName, data.receiverRealName))
                }
            }
            6 -> {
                items.add(getString(R.string.red_bill_remark) to getString(R.string.red_transfer_refund))
                items.add(getString(R.string.red_bill_payee) to RedUtils.showName(data.receiverNickName, data.receiverRealName))
                items.add(getString(R.string.red_bill_transfer_refund_reason) to getString(R.string.red_bill_transfer_refund_payee))
            }
            7 -> {
                items.add(getString(R.string.red_bill_remark) to getString(R.string.red_transfer_refund))
                items.add(getString(R.string.red_bill_payee) to RedUtils.showName(data.receiverNickName, data.receiverRealName))
                items.add(getString(R.string.red_bill_transfer_refund_reason) to getString(R.string.red_bill_transfer_refund_outtime))
            }
        }
    }

    override fun renderSxBill(bean: BeanSxBill) {
        // Logs the bean and mType before drawing, which helps trace which branch below is taken.
        Mloger.d("()(${bean})((  $mType")
        btv_balance.reset()
        // Sizes and colour differ from renderSxTransfer: 20 and 30 here against 30 and 40 there.
        btv_balance.setAutoBabushaText(
            if (mType != null && mType == 1) "+" else "-", 20, R.color.gray_23242B, Typeface.BOLD
        )
        btv_balance.setAutoBabushaText(
            "${RedUtils.getRealAmountByTwo(bean.amount)}\n",
            30, R.color.gray_23242B, Typeface.BOLD
        )
        btv_balance.setAutoBabushaText(
            if (mWalletType == 0) {
                RedUtils.getBillStatus(bean.orderStatus)
            } else {
                // Wallet type 1 shows the raw orderStatus text without mapping.
                bean.orderStatus
            }, 16, R.color.black
        )
        btv_balance.display()
        items.clear()
        // Child type 6 is checked first, so it overrides mType. An mType outside 1 to 3 leaves
        // only the header, because setItemViews then draws an empty list.
        if (mChildType != null && mChildType == 6) {//钱包余额
            initBalance(bean)
        } else if (mType != null && mType == 1) {//收入
            initIncomeStatus(bean)
        } else if (mType != null && mType == 2) {
            items.add(getString(R.string.red_bill_type) to string(R.string.red_bill_spending))
            when (mWalletType) {
                1 -> {
                    items.add(getString(R.string.red_bill_pay_way) to getString(R.string.red_bill_balance))
                }
                0 -> {
                    if (!TextUtils.isEmpty(bean.paymentType)) {
                        // The value must match "BALANCE" exactly to show the balance label. Any
                        // other non-empty value shows bank card.
                        items.add(getString(R.string.red_bill_pay_way) to getString(if (bean.paymentType == "BALANCE") R.string.red_bill_balance else R.string.red_bill_bank_card))
                    }
                }
            }
            items.add(getString(R.string.red_bill_time) to bean.completeTime)
            items.add(getString(R.string.red_bill_no) to getRequestId(bean))
            items.add("余额" to RedUtils.getRealAmountByTwo(bean.balance))
            // getRemake can return null, which is shown as an empty value here.
            items.add(getString(R.string.red_bill_remark) to (getRemake(bean) ?: ""))
        } else if (mType != null && mType == 3) {//提现
            showWithDrawRecord(bean)
        }
        setItemViews()
    }

    // Wallet type 1 uses the bean's own remark, and 0 builds a title from trade type, sub type and
    // payment object. Any other wallet type gets the fixed "other" text. The result may be null.
    private fun getRemake(bean: BeanSxBill): String? {
        return when (mWalletType) {
            1 -> {
                bean.remark
            }
            0 -> {
                RedUtils.getSxTitle(bean.tradeType, bean.tradeSubType, bean.paymentObject)
            }
            else -> "其他"
        }
    }

    private fun initBalance(bean: BeanSxBill) {
        // The type row still follows mType, although the balance layout was chosen by child type.
        items.add(getString(R.string.red_bill_type) to string(if (mType != null && mType == 1) R.string.red_bill_income else R.string.red_bill_spending))
        items.add(getString(R.string.red_bill_time) to bean.createTime)
        items.add(getString(R.string.red_bill_no) to getRequestId(bean))
        items.add(string(R.string.red_bill_balance) to RedUtils.getRealAmountByTwo(bean.balance))
        items.add(
            getString(R.string.red_bill_remark) to (RedUtils.getSxTitle(
                bean.tradeType,
                bean.tradeSubType,
                bean.paymentObject
            ) ?: "")
        )
    }

    // After the wallet-specific rows, a remark is added only if a helper did not add one. For
    // example, a failed wallet-0 deposit already has its failure remark and gets no second one.
    private fun initIncomeStatus(bean: BeanSxBill) {
        items.add(getString(R.string.red_bill_type) to string(R.string.red_bill_income))
        when (mWalletType) {
            1 -> {
                showMoIncome(bean)
            }
            0 -> {
                showSxIncome(bean)
            }
        }
        // The lookup compares label text, so it depends on the helper using the same string
        // resource.
        val item = items.find { it.first == getString(R.string.red_bill_remark) }
        if (item == null) {
            items.add(getString(R.string.red_bill_remark) to getRemake(bean))
        }
    }

    private fun showMoIncome(bean: BeanSxBill) {
        // Trade type 3 adds bank name and card number when they are present. Types 1, 2 and 4 add
        // time and number. Any other type adds the number only if it is non-empty. The balance row
        // is always appended last.
        val tradeType = RedUtils.getSxBillTradeType(mWalletType, bean)
        if (tradeType == 3) {
            if (!TextUtils.isEmpty(bean.bankName)) {
                items.add("银行名称" to bean.bankName)
            }
            if (!TextUtils.isEmpty(bean.bankCardNumber)) {
                items.add("银行卡号" to bean.bankCardNumber)
            }
            items.add(getString(R.string.red_bill_time) to bean.completeTime)
            items.add(getString(R.string.red_bill_no) to getRequestId(bean))
        } else if (tradeType == 1 || tradeType == 2 || tradeType == 4) {
            items.add(getString(R.string.red_bill_time) to bean.completeTime)
            items.add(getString(R.string.red_bill_no) to getRequestId(bean))
        } else {
            items.add(getString(R.string.red_bill_time) to bean.completeTime)
            if (!TextUtils.isEmpty(getRequestId(bean)))
                items.add(getString(R.string.red_bill_no) to getRequestId(bean))
        }
        items.add("余额" to RedUtils.getRealAmountByTwo(bean.balance))
    }

    private fun showSxIncome(bean: BeanSxBill) {
        // Trade types 1, 2, 4, 3 and 6 each take their own branch. Any other type adds the number
        // only when it is non-empty.
        val tradeType = RedUtils.getSxBillTradeType(mWalletType, bean)
        if (tradeType == 1) {
            items.add(getString(R.string.red_bill_time) to bean.completeTime)
            items.add(getString(R.string.red_bill_no) to getRequestId(bean))
        } else if (tradeType == 2 || tradeType == 4) {
            items.add(getString(R.string.red_bill_pay_way) to getString(R.string.red_bill_balance))
            items.add(getString(R.string.red_bill_time) to bean.completeTime)
            items.add(getString(R.string.red_bill_no) to getRequestId(bean))
        } else if (tradeType == 3) {
            val status = RedUtils.getSxWithdrawStatus(mWalletType, bean.orderStatus, bean.statusCode)
            // Withdraw statuses 2 and 3 show the failure remark instead of the bank-card rows.
            if (status == 2 || status == 3) {
                items.add(getString(R.string.red_bill_time) to bean.completeTime)
                items.add(getString(R.string.red_bill_no) to getRequestId(bean))
                items.add(getString(R.string.red_bill_remark) to getString(R.string.red_bill_recharge_fail))
            } else {
                items.add(getString(R.string.red_bill_pay_way) to getString(R.string.red_bill_bank_card))
                if (!TextUtils.isEmpty(bean.bankName)) {
                    items.add(getString(R.string.red_bill_recharge_bank) to bean.bankName)
                }
                if (!TextUtils.isEmpty(bean.bankCardNumber)) {
                    items.add(getString(R.string.red_bill_recharge_card) to bean.bankCardNumber)
                }
                items.add(getString(R.string.red_bill_time) to bean.completeTime)
                items.add(getString(R.string.red_bill_no) to getRequestId(bean))
            }
        } else if (tradeType == 6) {
            // nothing to add for this trade type
        } else {
            // Trade type 6, handled just above, adds nothing here, so only the type row and the
            // later remark appear for it.
            items.add(getString(R.string.red_bill_time) to bean.completeTime)
            if (!TextUtils.isEmpty(getRequestId(bean)))
                items.add(getString(R.string.red_bill_no) to getRequestId(bean))
        }
    }

    private fun getRequestId(bean: BeanSxBill?): String {
        // A null bean, or a bean with neither id, gives "".
        return getRequestId(bean?.requestId?.toString(), bean?.newRequestId)
    }

    // A non-empty newRequestId wins, otherwise requestId, otherwise "". For example, ("123", "")
    // gives "123", ("123", "N9") gives "N9", and (null, null) gives "".
    private fun getRequestId(requestId: String?, newRequestId: String?): String {
        return if (!TextUtils.isEmpty(newRequestId)) {
            newRequestId!!
        } else if (requestId != null) {
            requestId.toString()
        } else {
            ""
        }
    }

    // Label/value rows shared by every render helper. List order is display order, and values may
    // be null.
    private val items = mutableListOf<Pair<String, String?>>()

    private fun setItemViews() {
        // Old rows are removed first, so each render fully replaces the list on screen.
        llt_content.removeAllViews()
        items.forEach {
            val item = CusUserItem(mActivity)
            item.setFieldColor(R.color.theme_sub_text_color)
            item.setFieldTextSize(DensityUtil.sp2px(mActivity, 14f))
            item.setValueTextStyle(Typeface.BOLD)
            item.setValueColor(R.color.theme_text_color)
            item.setArrowVisibility(false)
            item.setField(it.first)
            item.setValue(it.second)
            // Values may wrap over several lines instead of being cut to one.
            item.setValueSingleLine(false)
            llt_content.addView(item)
            // The order-number row is matched by label text and copies its value when tapped.
            // Inside the listener, `it` still refers to the pair, because the view parameter is
            // named `_`.
            if (it.first == getString(R.string.red_bill_no)) {
                item.setOnClickListener { _ ->
                    ClipboardUtils.copyText(it.second)
                    ToastUtil.showLong(string(R.string.red_bill_order_no_copy_suss))
                }
            }
        }
    }

    // Adds the withdrawal type row. Wallet types other than 0 and 1 get no further rows.
    private fun showWithDrawRecord(it: BeanSxBill) {
        items.add(getString(R.string.red_bill_type) to string(R.string.red_bill_withdraw))
        when (mWalletType) {
            1 -> {
                showMoWithdraw(it)
            }
            0 -> {
                showSxWithdraw(it)
            }
        }
    }

    private fun showSxWithdraw(it: BeanSxBill) {
        items.add(getString(R.string.red_bill_pay_way) to getString(R.string.red_bill_bank_card))
        // Arrival amount, bank and card are shown only when the withdraw status maps to 1. Time
        // and number are always added.
        if (RedUtils.getSxWithdrawStatus(mWalletType, it.orderStatus, it.statusCode) == 1) {
            items.add(getString(R.string.red_bill_withdraw_actual) to getString(R.string.red_rmb_unit_1, RedUtils.getRealAmountByTwo(it.arrivalAmount)))
            items.add(getString(R.string.red_bill_withdraw_bank) to it.bankName)
            items.add(getString(R.string.red_bill_withdraw_card) to it.bankCardNumber)
        }
        items.add(getString(R.string.red_bill_time) to it.completeTime)
        items.add(getString(R.string.red_bill_no) to getRequestId(it))
    }

    private fun showMoWithdraw(it: BeanSxBill) {
        // Status 1 shows the arrival amount. Status 3 shows the deducted fee and the returned
        // amount, computed as amount minus coverAmount before formatting: amount 1000 and
        // coverAmount 200 format 800. Bank, card, time, number, balance and remark follow for
        // every status.
        when (RedUtils.getSxWithdrawStatus(mWalletType, it.orderStatus, it.statusCode)) {
            1 -> {
                items.add(getString(R.string.red_bill_withdraw_actual) to RedUtils.getRealAmountByTwo(it.arrivalAmount))
            }
            3 -> {
                items.add("扣除支付通道费" to RedUtils.getRealAmountByTwo(it.coverAmount))
                items.add("退回金额" to RedUtils.getRealAmountByTwo(it.amount - it.coverAmount))
            }
        }
        items.add(getString(R.string.red_bill_withdraw_bank) to it.bankName)
        items.add(getString(R.string.red_bill_withdraw_card) to it.bankCardNumber)
        items.add(getString(R.string.red_bill_time) to it.completeTime)
        items.add(getString(R.string.red_bill_no) to getRequestId(it))
        items.add(("余额" to RedUtils.getRealAmountByTwo(it.balance)))
        items.add(getString(R.string.red_bill_remark) to getRemake(it))
    }

    companion object {
        /**
         * Keys match those read in initEventAndData. childType is stored only when non-null, so a
         * missing key reads back as null and makes initEventAndData derive it from the bean.
         */
        fun newInstance(walletType: Int, type: Int, beanBill: BeanSxBill?, transferId: String?, childType: Int?): NewBillDetailFragment {
            return NewBillDetailFragment().apply {
                arguments = Bundle().apply {
                    putInt("extraValue", walletType)
                    putInt("extraType", type)
                    putSerializable("extraData", beanBill)
                    putString("extraId", transferId)
                    childType?.let {
                        putInt("extraStatus", it)
                    }
                }
            }
        }
    }
}
