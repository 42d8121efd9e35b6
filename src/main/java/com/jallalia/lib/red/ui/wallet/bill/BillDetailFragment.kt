/*
 * Shows the details of one wallet bill. The factory packs a type code and a BeanBill into the
 * arguments. initEventAndData reads them back, labels the entry kind, hides the change, amount and
 * reason rows, then passes the bill to renderBeanBill, which builds the balance text and fills
 * rows per type; type 1 is handed on to initIncomeStutas and keyed by recordT. For type 3 it also
 * requests the withdrawal record by order number, and that callback later reveals the rows hidden
 * at start. Every view is looked up again through requireView(), so these methods only work while
 * the fragment's view exists.
 */
package com.jallalia.lib.red.ui.wallet.bill

import android.os.Bundle

import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanBill
import com.jallalia.lib.red.bean.BeanWithDrawRecord
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.utlis.ClipboardUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.string

/**
 * 账单详情
 */
class BillDetailFragment : BaseFragment() {

    /**
     * Both fields are set only in initEventAndData; renderBeanBill reads mType!!, so it must run
     * after mType has been assigned.
     */
    private var mBeanBill: BeanBill? = null
    private var mType: Int? = null

    companion object {
        /**
         * The keys written here must match the ones read in initEventAndData. Types 1, 2 and 3
         * each get their own branch; any other value gets a blank label and no type-specific rows.
         */
        fun newInstance(type: Int, beanBill: BeanBill): BillDetailFragment {
            return BillDetailFragment().apply {
                arguments = Bundle().apply {
                    putInt("extraType", type)
                    putSerializable("extraData", beanBill)
                }
            }
        }
    }

    override fun getContentViewId(): Int = R.layout.fragment_bill_detail

    /**
     * arguments must be non-null, which newInstance ensures; a missing or mistyped extra ends the
     * method before any view is touched.
     */
    override fun initEventAndData() {

        //未传递type则不处理
        mType = arguments!!.get("extraType") as? Int ?: return

        //未传递账单数据则不处理
        mBeanBill = arguments!!.get("extraData") as? BeanBill ?: return

        // Any type outside 1–3 shows a single space as the value.
        requireView().findViewById<CusUserItem>(R.id.item_receive).setValue(
            when {
                mType == 1 -> {//收入
                    getString(R.string.red_bill_income)
                }
                mType == 2 -> {//支出
                    getString(R.string.red_bill_spending)
                }
                mType == 3 -> {//提现
                    getString(R.string.red_bill_withdraw)
                }
                else -> {
                    " "
                }
            }
        )

        //变动隐藏
        requireView().findViewById<CusUserItem>(R.id.item_change).gone()

        //退回/到账金额隐藏
        requireView().findViewById<CusUserItem>(R.id.item_amount).gone()

        //退回原因隐藏
        requireView().findViewById<CusUserItem>(R.id.item_reason).gone()

        //需要渲染的数据
        renderBeanBill(mBeanBill!!)
    }

    private fun renderBeanBill(bean: BeanBill) {
        // The balance text is built from three appended pieces. Only type 1 gets "+"; every other
        // type, including unknown ones, gets "-".
        requireView().findViewById<BabushkaText>(R.id.btv_balance).reset()

        //符号
        requireView().findViewById<BabushkaText>(R.id.btv_balance).setAutoBabushaText(
            if (mType == 1) "+" else "-", 30, R.color.theme_text_color, 1
        )

        //数量
        requireView().findViewById<BabushkaText>(R.id.btv_balance).setAutoBabushaText(
            "${getAmount(bean, mType!!)}\n", 40, R.color.theme_text_color, 1
        )

        //状态
        requireView().findViewById<BabushkaText>(R.id.btv_balance).setAutoBabushaText(
            bean.status, 16, R.color.black
        )

        // The pieces are only shown by this call. For example, type 2 gives "-" at size 30, then
        // the amount and a line break at size 40, then the status at size 16 in black.
        requireView().findViewById<BabushkaText>(R.id.btv_balance).display()

        // Types 2 and 3 are filled inline and type 1 is delegated. Any other type fills no rows
        // here.
        when {
            mType == 1 -> {//收入
                initIncomeStutas(bean)
            }
            mType == 2 -> {//支出
                // Spending always shows balance as the payment way.
                requireView().findViewById<CusUserItem>(R.id.item_way).visible()
                requireView().findViewById<CusUserItem>(R.id.item_way)
                    .setValue(getString(R.string.red_bill_balance))

                requireView().findViewById<CusUserItem>(R.id.item_remark).setValue(bean.title)
                requireView().findViewById<CusUserItem>(R.id.item_order).setValue(bean.orderNo)
                requireView().findViewById<CusUserItem>(R.id.item_time)
                    .setValue(TimeUtils.millis2String(bean.time))

            }
            // The rows are filled from the bill at once; the asynchronous getDetail result may
            // later add the change, amount and reason rows.
            mType == 3 -> {//提现
                requireView().findViewById<CusUserItem>(R.id.item_remark).gone()
                requireView().findViewById<CusUserItem>(R.id.item_way)
                    .setValue(getString(R.string.red_bill_bank_card))
                requireView().findViewById<CusUserItem>(R.id.item_order).setValue(bean.orderNo)
                requireView().findViewById<CusUserItem>(R.id.item_time)
                    .setValue(TimeUtils.millis2String(bean.time))

                //提现详情
                getDetail(bean.orderNo)
            }
        }

        //点击订单号，可复制
        requireView().findViewById<CusUserItem>(R.id.item_order).setOnClickListener {
            // Copies the orderNo captured from this render, then confirms with a long toast. The
            // listener is set for every type, even when the order row is gone.
            ClipboardUtils.copyText(bean.orderNo)
            ToastUtil.showLong(getString(R.string.red_bill_order_no_copy_suss))
        }
    }

    /**
     * recordT decides which income rows appear, and every branch fills remark and time. Case 1
     * hides order and way, cases 2 and 4 show balance as the way, case 3 depends on statusT, and
     * any other value hides only the way.
     */
    private fun initIncomeStutas(bean: BeanBill) {
        when (bean.recordT) {
            1 -> {
                requireView().findViewById<CusUserItem>(R.id.item_order).gone()
                requireView().findViewById<CusUserItem>(R.id.item_way).gone()

                requireView().findViewById<CusUserItem>(R.id.item_remark).setValue(bean.title)
                requireView().findViewById<CusUserItem>(R.id.item_time)
                    .setValue(TimeUtils.millis2String(bean.time))
            }
            2 -> {
                requireView().findViewById<CusUserItem>(R.id.item_way)
                    .setValue(getString(R.string.red_bill_balance))
                requireView().findViewById<CusUserItem>(R.id.item_remark).setValue(bean.title)
                requireView().findViewById<CusUserItem>(R.id.item_order).setValue(bean.orderNo)
                requireView().findViewById<CusUserItem>(R.id.item_time)
                    .setValue(TimeUtils.millis2String(bean.time))
            }
            3 -> {
                // statusT 1 shows bank card as the way.
                if (bean.statusT == 1) {
                    requireView().findViewById<CusUserItem>(R.id.item_way)
                        .setValue(getString(R.string.red_bill_bank_card))
                    requireView().findViewById<CusUserItem>(R.id.item_remark).setValue(bean.title)
                    requireView().findViewById<CusUserItem>(R.id.item_order).setValue(bean.orderNo)
                    requireView().findViewById<CusUserItem>(R.id.item_time)
                        .setValue(TimeUtils.millis2String(bean.time))

                } else {
                    // This also hides the receive row that initEventAndData labeled.
                    requireView().findViewById<CusUserItem>(R.id.item_way).gone()
                    requireView().findViewById<CusUserItem>(R.id.item_receive).gone()

                    requireView().findViewById<CusUserItem>(R.id.item_order).setValue(bean.orderNo)
                    requireView().findViewById<CusUserItem>(R.id.item_remark).setValue(bean.title)
                    requireView().findViewById<CusUserItem>(R.id.item_time)
                        .setValue(TimeUtils.millis2String(bean.time))
                }
            }
            4 -> {
                requireView().findViewById<CusUserItem>(R.id.item_way)
                    .setValue(getString(R.string.red_bill_balance))
                requireView().findViewById<CusUserItem>(R.id.item_remark).setValue(bean.title)
                requireView().findViewById<CusUserItem>(R.id.item_order).setValue(bean.orderNo)
                requireView().findViewById<CusUserItem>(R.id.item_time)
                    .setValue(TimeUtils.millis2String(bean.time))
            }
            else -> {
                requireView().findViewById<CusUserItem>(R.id.item_way).gone()

                requireView().findViewById<CusUserItem>(R.id.item_remark).setValue(bean.title)
                requireView().findViewById<CusUserItem>(R.id.item_order).setValue(bean.orderNo)
                requireView().findViewById<CusUserItem>(R.id.item_time)
                    .setValue(TimeUtils.millis2String(bean.time))
            }
        }
    }

    //显示收入、支出、提现的金额
    fun getAmount(bean: BeanBill, type: Int): String {
        // Only withdrawals prefer amountTotal. For example, type 3 with amountTotal 0 and amount
        // 500 falls back to amount, while amountTotal 520 is used as is. Other types always use
        // amount.
        return if (type == 3) {
            if (bean.amountTotal > 0) {
                RedUtils.getRealAmountByTwo(bean.amountTotal)
            } else {
                RedUtils.getRealAmountByTwo(bean.amount)
            }
        } else {
            RedUtils.getRealAmountByTwo(bean.amount)
        }
    }

    //提现详情
    fun getDetail(on: String) {
        // Failures are ignored and a null record does nothing, so the change, amount and reason
        // rows stay hidden as set in initEventAndData.
        RedSocketApi.getWithdrawDetail(on)
            .setOnFail_2 { _, _, _ -> }
            .setOnSuss_2 { record: BeanWithDrawRecord?, msg: String ->
                record?.let {
                    showWithDrawRecord(it)
                }
            }
    }

    /**
     * Status 1 is treated as success and 3 as failure. Any other status leaves the rows hidden.
     */
    private fun showWithDrawRecord(record: BeanWithDrawRecord) {
        when {
            record.status == 1 -> {//提现成功
                //到账金额 显示, 退回理由 隐藏
                requireView().findViewById<CusUserItem>(R.id.item_amount).visible()
                requireView().findViewById<CusUserItem>(R.id.item_reason).gone()
                requireView().findViewById<CusUserItem>(R.id.item_amount)
                    .setField(getString(R.string.red_bill_arrive))
                requireView().findViewById<CusUserItem>(R.id.item_amount)
                    .setValue("${RedUtils.getRealAmountByTwo(record.actualAmount)}${R.string.red_rmb_unit.string()}")

            }
            record.status == 3 -> {//提现失败
                //变动 显示, 退回金额 显示, 退回理由 显示
                requireView().findViewById<CusUserItem>(R.id.item_change).visible()
                requireView().findViewById<CusUserItem>(R.id.item_amount).visible()
                requireView().findViewById<CusUserItem>(R.id.item_reason).visible()
                // On failure, the change row shows channelRecharge, and the amount row is
                // relabeled as the return amount and shows backAmount.
                requireView().findViewById<CusUserItem>(R.id.item_change)
                    .setValue("${RedUtils.getRealAmountByTwo(record.channelRecharge)}${R.string.red_rmb_unit.string()}")
                requireView().findViewById<CusUserItem>(R.id.item_amount)
                    .setField(getString(R.string.red_bill_return_amount))
                requireView().findViewById<CusUserItem>(R.id.item_amount)
                    .setValue("${RedUtils.getRealAmountByTwo(record.backAmount)}${R.string.red_rmb_unit.string()}")
                requireView().findViewById<CusUserItem>(R.id.item_reason)
                    .setValue(record.reason)
            }
            else -> Unit
        }
    }
}
