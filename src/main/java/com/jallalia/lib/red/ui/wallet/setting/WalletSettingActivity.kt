/*
 * Shows the wallet settings screen, where the pay-password row reads as setting a password or
 * changing it depending on whether one is already stored. The retrieve row is shown only in the
 * change case. Each row opens its own screen, and the labels are refreshed in initUI and again on
 * every onResume.
 */
package com.jallalia.lib.red.ui.wallet.setting

import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.red.R
import com.jallalia.lib.red.ui.wallet.setting.findpwd.FindPwdActivity
import com.jallalia.lib.red.ui.wallet.setting.paypwd.SetPayPwdActivity
import com.jallalia.lib.red.utils.JxWalletInfoUtils
import kotlinx.android.synthetic.main.activity_wallet_setting.*
import org.jetbrains.anko.startActivity

/**
 *desc:钱包设置
 */
class WalletSettingActivity : BaseActivity() {


    override fun getContentViewId() = R.layout.activity_wallet_setting

    override fun initEventAndData() {

    }

    override fun initUI() {
        super.initUI()
        initItem()

        item_pay_pwd.setOnDebouncedClickListener {
            startActivity<SetPayPwdActivity>()
        }

        retrieve_pay_pwd.setOnDebouncedClickListener {
            startActivity<FindPwdActivity>()
        }

    }

    /**
     * Reads the stored flag again after SetPayPwdActivity closes, since initUI alone would leave
     * the old label.
     */
    override fun onResume() {
        super.onResume()
        initItem()
    }

    private fun initItem() {
        if (JxWalletInfoUtils.getInstance().hasSetPayPwd()) {
            item_pay_pwd.setField("修改支付密码")
            retrieve_pay_pwd.visible()
        } else {
            item_pay_pwd.setField("设置支付密码")
            retrieve_pay_pwd.gone()
        }
    }
}
