package com.jallalia.lib.red.ui.wallet

import android.widget.Button
import android.widget.EditText
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.red.R
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.ToastUtil

/**
 * Top-up of the wallet balance: an amount in yuan is ordered from the server (/recharge/create);
 * the server's answer is shown (top-up is paid outside the app, so it may refuse).
 */
class IosBuyActivity : BaseActivity() {

    override fun getContentViewId(): Int = R.layout.activity_ios_buy

    override fun initEventAndData() {
        findViewById<Button>(R.id.bt_confirm).setOnClickListener {
            val amount = findViewById<EditText>(R.id.et_amount).text.toString().toDoubleOrNull()
            if (amount == null || amount <= 0) {
                ToastUtil.showShort(R.string.red_amount_hint)
                return@setOnClickListener
            }
            ProgressDialog.getInstance().showPro(mActivity)
            RedSocketApi.sxCreateReChange(RedUtils.toRealAmount(amount)).setOnSuss { _, msg ->
                ProgressDialog.getInstance().dismiss()
                ToastUtil.showLong(msg)
            }.setOnFail { _, msg, _ ->
                ProgressDialog.getInstance().dismiss()
                ToastUtil.showLong(msg)
            }
        }
    }
}
