/*
 * Shows the wallet consent screen and sends the user on to either real-name entry or direct wallet
 * creation. initEventAndData reads the wallet status once into mStatus, picks the title and
 * description from it, and builds a protocol line with two tappable links. The confirm click needs
 * the agreement checkbox to be ticked. Status 401 then forwards to RealNameAuthActivity and closes
 * this screen. Any other status creates the wallet through WalletClient under a progress dialog,
 * opening UserWalletActivity on success.
 */
package com.jallalia.lib.red.ui.wallet

import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.utils.WalletInfoUtils
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.widget.BabushkaText
import com.jallalia.lib.widget.CusAppActionLayout
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.ToastUtil
import org.jetbrains.anko.startActivity

class AuthWalletActivity : BaseActivity() {

    override fun initUI() {

    }

    override fun getContentViewId() = R.layout.activity_auth_wallet

    /**
     * Cached wallet status, shared between setup and the confirm click; while it is still 0 the
     * click takes the same branch as any status other than 401.
     */
    private var mStatus = 0

    override fun initEventAndData() {
        mStatus = WalletInfoUtils.getInstance().walletStatus
        // Statuses other than 401 and 201 leave the layout's own title and description text in
        // place.
        if (mStatus == 401) {
            findViewById<CusAppActionLayout>(R.id.cusActionLayout).setTitleText(getString(R.string.red_wallet_open_title))
            findViewById<TextView>(R.id.tv_w_des).text = getString(R.string.red_wallet_open_des)
        } else if (mStatus == 201) {
            findViewById<CusAppActionLayout>(R.id.cusActionLayout).setTitleText(getString(R.string.red_wallet_up_title))
            findViewById<TextView>(R.id.tv_w_des).text = getString(R.string.red_wallet_up_des)
        }

        findViewById<Button>(R.id.bt_confirm).isEnabled = true

        // The protocol line is assembled in a fixed order: reset first, then the plain agreement
        // text and the two link segments in the order they appear, and display() last.
        findViewById<BabushkaText>(R.id.btv_protocol).reset()
        findViewById<BabushkaText>(R.id.btv_protocol).setAutoBabushaText(getString(R.string.red_wallet_argee), 14, R.color.theme_sub_text_color)
        // Tapping this segment opens the service page under HttpCons.webAddr, with the language
        // parameter added by IntlUtils, titled with the protocol name.
        findViewById<BabushkaText>(R.id.btv_protocol).setAutoBabushaText("《${getString(R.string.red_wallet_pay_protocol)}》", 14, R.color.theme_text_color2, R.color.white, callback = {
            var url = HttpCons.webAddr + "/sy-service"
            url = IntlUtils.appendLanguageParam(url)
            var title = getString(R.string.red_wallet_pay_protocol)
            AroUtils.goWebDefActivity(url, title)

        })
        findViewById<BabushkaText>(R.id.btv_protocol).setAutoBabushaText("《${getString(R.string.red_wallet_pay_policy)}》", 14, R.color.theme_text_color2, R.color.white, callback = {
            var url = HttpCons.webAddr + "/sy-secret"
            url = IntlUtils.appendLanguageParam(url)
            var title = getString(R.string.red_wallet_pay_policy)
            AroUtils.goWebDefActivity(url, title)
        })
        findViewById<BabushkaText>(R.id.btv_protocol).display()
    }

    override fun initViewClick() {
        findViewById<Button>(R.id.bt_confirm).setOnClickListener {
            // Both branches below are gated by the checkbox; when it is unticked only a toast
            // appears and nothing else happens.
            if (!findViewById<CheckBox>(R.id.cb_protocol).isChecked) {
                val str = getString(R.string.red_wallet_read_des)
                ToastUtil.showLong(str)
                return@setOnClickListener
            }
            if (mStatus == 401) {
                // This screen is finished, so going back from real-name entry does not return
                // here.
                RealNameAuthActivity.go(mActivity)
                finish()
            } else {
                createAuthWallet()
            }
        }

    }

    private fun createAuthWallet() {
        // The dialog shown here is dismissed first in the callback, whatever the outcome. On
        // failure the screen stays open with the message toasted, so the user can press confirm
        // again.
        ProgressDialog.getInstance().showPro(mActivity)
        WalletClient.getInstance().createWallet(mActivity) { suss, msg ->
            ProgressDialog.getInstance().dismiss()
            if (suss) {
                startActivity<UserWalletActivity>()
                finish()
            } else {
                ToastUtil.showLong(msg)
            }
        }
    }
}
