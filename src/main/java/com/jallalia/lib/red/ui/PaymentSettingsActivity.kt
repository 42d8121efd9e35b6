/*
 * Shows the payment-settings screen, where two items open the same set-payment-password screen and
 * the second adds a retrieve flag. Each tap first checks that the logged-in user has a cellphone
 * number. Without one, a confirm dialog appears, and confirming it opens the personal-info route.
 * A wallet live value that tells whether a pay password is set drives the first item's label and
 * the second item's visibility.
 */
package com.jallalia.lib.red.ui

import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.red.R
import com.jallalia.lib.red.PAY_PWD_UI
import com.jallalia.lib.red.startWalletScreen
import com.jallalia.lib.red.utils.WalletInfoUtilsV2
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.CusUserItem
import com.jallalia.lib.widget.dialog.ConfirmDialog
import org.jetbrains.anko.startActivity

class PaymentSettingsActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_payment_settings
    }

    override fun initUI() {
        super.initUI()
        val cusUserItem = findViewById<CusUserItem>(R.id.item_modify_pwd)
        cusUserItem.setOnDebouncedClickListener {
            // A null user info and an empty number both count as missing, so either case shows the
            // dialog.
            if (!UserInfoUtils.getInstance().userInfo?.cellphone.isNullOrEmpty()) {
                startWalletScreen(PAY_PWD_UI + "paypwd.SetPayPwdActivity")
            }else{
                showForcePasswordSettingDialog()
            }
        }
        val item_retrieve_pay_pwd = findViewById<CusUserItem>(R.id.item_retrieve_pay_pwd)
        item_retrieve_pay_pwd.setOnDebouncedClickListener {
            if (!UserInfoUtils.getInstance().userInfo?.cellphone.isNullOrEmpty()) {
                // This differs from the modify item only by the extra pair "retrieve" to true.
                startWalletScreen(PAY_PWD_UI + "paypwd.SetPayPwdActivity", "retrieve" to true)
            }else{
                showForcePasswordSettingDialog()
            }
        }
    }

    override fun initEventAndData() {
        // The observer is tied to this activity, so the items update on every change while the
        // screen is active; the retrieve item shows only once a password exists.
        WalletInfoUtilsV2.getInstance().hasSetPayPasswordLiveData.observe(this) {
            if (it ) {
                findViewById<CusUserItem>(R.id.item_modify_pwd).setField("修改支付密码")
                findViewById<CusUserItem>(R.id.item_retrieve_pay_pwd).visible()
            } else {
                findViewById<CusUserItem>(R.id.item_modify_pwd).setField("设置支付密码")
                findViewById<CusUserItem>(R.id.item_retrieve_pay_pwd).gone()
            }
        }
    }
    private fun showForcePasswordSettingDialog() {
        // With outside cancel turned off, touching outside the dialog does not dismiss it.
        ConfirmDialog()
            .setTitle(getString(R.string.red_nophone_alert_title))
            .setContent(getString(R.string.red_nophone_alert_content))
            .setConfirm(getString(R.string.red_nophone_alert_confirm))
            .setConfirmListener {
                startSetCellPhoneActivity()
            }
            .setOutCancel(false)
            .show(supportFragmentManager)
    }
    /**
     * 启动设置手机号页面
     */
    private fun startSetCellPhoneActivity() {
        AroUtils.get("/user/personal").navigation()
    }
}
