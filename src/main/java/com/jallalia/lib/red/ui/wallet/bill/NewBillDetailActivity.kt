/*
 * Opens a bill's detail screen by hosting a NewBillDetailFragment in the layoutContent container.
 * Callers use one of the two go overloads: one passes the bill object, the other passes an order
 * id. Both overloads also pass a detail type, a child type and a wallet type. initEventAndData
 * reads these extras back through the getExtra helpers and passes them to the fragment's
 * newInstance.
 */
package com.jallalia.lib.red.ui.wallet.bill

import android.content.Context

import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanSxBill

import org.jetbrains.anko.startActivity

class NewBillDetailActivity : BaseActivity() {

    override fun getContentViewId(): Int {
        return R.layout.activity_new_bill_detail
    }

    private var mType: Int = 0
    private var bean: BeanSxBill? = null
    private var transferId: String? = null
    private var isQr: Int? = null

    override fun initEventAndData() {
        // With no Int type extra, the method returns before adding the fragment, so the screen
        // stays empty.
        mType = (intent.getExtraType() as? Int) ?: return
        bean = (intent.getExtraData() as? BeanSxBill)
        val orderId = (intent.getExtraId() as? String)
        // This may be null when the bill overload was called without a childType; the null is
        // passed on to the fragment unchanged.
        val childType = (intent.getExtraStatus() as? Int)
        val intValue = intent.getExtraValue() as Int
        // The detail page needs either the bill itself or its order id
        if (bean == null && orderId == null) return

        supportFragmentManager.beginTransaction()
            .add(
                R.id.layoutContent,
                NewBillDetailFragment.newInstance(intValue, mType, bean, orderId, childType)
            )
            .commit()
    }

    companion object {
        /**
         * childType defaults to null and walletType to 0, so go(ctx, 1, bill) sends wallet type 0
         * and no child type.
         */
        fun go(context: Context, type: Int, obj: BeanSxBill, childType: Int? = null, walletType: Int = 0) {
            context.startActivity<NewBillDetailActivity>(
                "extraValue" to walletType,
                "extraType" to type,
                "extraData" to obj,
                "extraStatus" to childType
            )
        }

        /**
         * The order-id route must supply a childType, so the fragment always gets a non-null child
         * type here.
         */
        fun go(context: Context, type: Int, orderId: String, childType: Int, walletType: Int = 0) {
            context.startActivity<NewBillDetailActivity>(
                "extraValue" to walletType,
                "extraType" to type,
                "extraId" to orderId,
                "extraStatus" to childType
            )
        }
    }
}
