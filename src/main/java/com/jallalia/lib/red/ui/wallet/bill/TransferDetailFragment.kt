/*
 * Shows the details of one wallet transfer, built with newInstance and opened from the arguments
 * it stores. initEventAndData reads those arguments, fills the static rows and hides the optional
 * ones, then requests the transfer by id. When the request succeeds, renderTransferInfo fills the
 * amount, order, time and counterpart rows, choosing their wording from the type, the isQr flag
 * and the returned status.
 */
package com.jallalia.lib.red.ui.wallet.bill

import android.os.Bundle
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.visible
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanTransferInfo
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.utlis.ClipboardUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.string
import kotlinx.android.synthetic.main.fragment_bill_detail.*

class TransferDetailFragment : BaseFragment() {
    // mType, mTransferId and isQr are only set in initEventAndData, and renderTransferInfo reads
    // mType and isQr again when the response arrives.
    private var mType: Int? = null
    private var mTransferId: String? = null
    private var isQr: Int? = null

    companion object {
        /**
         * The bundle keys written here must match the ones read in initEventAndData. isQr defaults
         * to 0 for transfers opened without it.
         */
        fun newInstance(type: Int, transferId: String, isQr: Int = 0): TransferDetailFragment {
            val fragment = TransferDetailFragment()
            val bundle = Bundle()
            bundle.putInt("extraType", type)
            bundle.putString("extraData", transferId)
            bundle.putInt("extraStatus", isQr)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_bill_detail
    }

    override fun initEventAndData() {
        // If any argument is missing or has the wrong type, the method returns here, so no rows
        // are set and no request is sent.
        mType = arguments?.get("extraType") as? Int ?: return
        mTransferId = arguments?.get("extraData") as? String ?: return
        isQr = arguments?.get("extraStatus") as? Int ?: return
        // Types 1, 2 and 3 each get their own label, and any other type shows a single space.
        item_receive.setValue(
            when (mType) {
                1 -> getString(R.string.red_bill_income)
                2 -> getString(R.string.red_bill_spending)
                3 -> getString(R.string.red_bill_withdraw)
                else -> " "
            }
        )
        gone(item_change)
        gone(item_amount)
        gone(item_reason)
        // The early returns above guarantee that both values are non-null by this point.
        getTransferDetail(mTransferId!!, isQr!!)
    }

    private fun renderTransferInfo(info: BeanTransferInfo) {
        btv_balance.reset()
        // Only type 1 gets a "+" sign, and every other type gets "-". The newline after the amount
        // pushes the success text onto its own line.
        btv_balance.setAutoBabushaText(if (mType == 1) "+" else "-", 20, R.color.gray_23242B, 1)
        btv_balance.setAutoBabushaText(
            "${RedUtils.getRealAmountByTwo(info.amount)}\n",
            30,
            R.color.gray_23242B,
            1
        )
        btv_balance.setAutoBabushaText(getString(R.string.txt_suss), 16, R.color.black)
        btv_balance.display()
        item_way.setValue(getString(R.string.red_bill_balance))
        item_order.setValue(info.transferId)
        item_time.setValue(TimeUtils.millis2String(info.createTime))

        visible(item_man)
        // This hides item_reason on every render. Only statuses 6 and 7 on a type 1 transfer show
        // it again.
        gone(item_reason)

        // For any type other than 1, the counterpart is always the receiver, labelled as payee.
        if (mType != 1) {
            item_remark.setValue(getString(if (isQr.toBoolean()) R.string.red_bill_scan else R.string.red_transfer))
            item_man.setField(getString(R.string.red_bill_payee))
            item_man.setValue((RedUtils.showName(info.receiverNickName, info.receiverRealName)))
        } else {
            // Statuses 6 and 7 share the refund remark and the receiver as counterpart, and differ
            // only in the reason text. All other statuses show the sender instead.
            when (info.status) {
                6 -> {
                    item_remark.setValue(getString(R.string.red_transfer_refund)) //转账退回
                    visible(item_reason)
                    item_reason.setField(getString(R.string.red_bill_transfer_refund_reason))
                    item_reason.setValue(getString(R.string.red_bill_transfer_refund_payee))
                    item_man.setField(getString(R.string.red_bill_payee))
                    item_man.setValue((RedUtils.showName(info.receiverNickName, info.receiverRealName)))
                }
                7 -> {
                    item_remark.setValue(getString(R.string.red_transfer_refund)) //转账退回
                    visible(item_reason)
                    item_reason.setField(getString(R.string.red_bill_transfer_refund_reason))
                    item_reason.setValue(getString(R.string.red_bill_transfer_refund_outtime))
                    item_man.setField(getString(R.string.red_bill_payee))
                    item_man.setValue((RedUtils.showName(info.receiverNickName, info.receiverRealName)))
                }
                else -> {
                    item_remark.setValue(getString(if (isQr.toBoolean()) R.string.red_bill_receive else R.string.red_bill_transfer_receive))
                    item_man.setField(getString(R.string.red_bill_transfer_person))
                    item_man.setValue(RedUtils.showName(info.senderNickName, info.senderRealName))
                }
            }
        }

        // The click listener is set on each render, so it always copies the transferId of the
        // latest response.
        item_order.setOnClickListener {
            ClipboardUtils.copyText(info.transferId)
            ToastUtil.showLong(string(R.string.red_bill_order_no_copy_suss))
        }
    }


    // A failed request is ignored, and so is a null detail, so the screen keeps only what
    // initEventAndData set.
    private fun getTransferDetail(orderNo: String, isQR: Int = 0) {
        RedSocketApi.getTransferDetail(orderNo, isQR.toBoolean())
            .setOnFail_2 { _, _, _ -> }
            .setOnSuss_2 { detail: BeanTransferInfo?, msg: String ->
                detail?.let {
                    renderTransferInfo(it)
                }
            }
    }

}
