/*
 * Opens a bill detail screen, either from a full bill object or from a transfer id. The two go
 * overloads put the type plus either the bill or the id and QR flag into the intent extras.
 * initEventAndData reads them back and chooses one fragment: BillDetailFragment when neither the
 * extras nor the bill carry a transfer id, and TransferDetailFragment otherwise.
 */
package com.jallalia.lib.red.ui.wallet.bill

import android.content.Context
import android.text.TextUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanBill
import org.jetbrains.anko.internals.AnkoInternals

class BillDetailActivity : BaseActivity() {

    private var bean: BeanBill? = null
    private var mType = 0
    private var transferId: String? = null
    private var isQr: Int? = null
    companion object {
        fun go(context: Context, type: Int, obj: BeanBill) {
            AnkoInternals.internalStartActivity(
                context,
                BillDetailActivity::class.java,
                arrayOf("extraType" to type, "extraData" to obj)
            )
        }

        /**
         * isQr defaults to 0 and is passed as the "extraStatus" extra.
         */
        fun go(context: Context, type: Int, transferId: String, isQr: Int = 0) {
            AnkoInternals.internalStartActivity(
                context,
                BillDetailActivity::class.java,
                arrayOf(
                    "extraType" to type,
                    "extraId" to transferId,
                    "extraStatus" to isQr
                )
            )
        }
    }
    override fun getContentViewId(): Int = R.layout.activity_new_bill_detail

    override fun initEventAndData() {
        // If the type extra is not an Int, no fragment is added and the screen stays empty.
        intent.getExtraType().let {
            if (it is Int){
                mType = it
                bean = intent.getExtraData() as? BeanBill
                transferId = intent.getExtraId() as? String
                isQr = intent.getExtraStatus() as? Int
                // The transfer id from the extras comes first, then the bill's own transfer id. If
                // both are empty, the bill detail is shown, or nothing if there is no bill.
                if (TextUtils.isEmpty(transferId) && (bean == null || TextUtils.isEmpty(bean!!.transferId))) {
                    if (bean != null) {
                        supportFragmentManager.beginTransaction()
                            .add(R.id.layoutContent, BillDetailFragment.newInstance(mType, bean!!))
                            .commit()
                    }
                    return
                }
                // Inside this block, this is the chosen transfer id string.
                with(transferId ?: bean!!.transferId) {
                    // Certain record types force the QR flag on and override any passed value,
                    // e.g. type 1 with recordT 8, or type 2 with recordT 3.
                    if (mType == 1 && bean?.recordT == 8) {
                        isQr = 1
                    }
                    if (mType == 2 && bean?.recordT == 3) {
                        isQr = 1
                    }
                    // A missing status extra, as with the bill-object overload of go, becomes 0.
                    supportFragmentManager.beginTransaction()
                        .add(R.id.layoutContent, TransferDetailFragment.newInstance(mType, this, isQr ?: 0))
                        .commit()
                }

            }
        }
    }
}
