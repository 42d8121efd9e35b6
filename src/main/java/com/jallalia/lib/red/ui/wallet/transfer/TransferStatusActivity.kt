/*
 * Shows the result screen after a transfer payment. `go` packs the type, amount, nickname,
 * optional avatar URL and a wallet flag into the launching intent, and `initEventAndData` unpacks
 * them into fields before choosing a layout by type. Only the pay-success type is drawn:
 * `showTransferPaySuccess` sets the icon, the status text and a sized amount line. It then swaps
 * that line for an avatar-and-name block when a URL is present, and recolors the screen blue when
 * the wallet flag is set.
 */
package com.jallalia.lib.red.ui.wallet.transfer

import android.content.Context
import android.text.TextUtils
import com.blankj.utilcode.util.ColorUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraUrl
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.visible
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.R
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.utlis.SpanUtils
import kotlinx.android.synthetic.main.activity_transfer_status.*
import org.jetbrains.anko.startActivity

/**
 * 转账
 */
class TransferStatusActivity : BaseActivity() {
    private var mNickname: String = ""
    private var mAmount: Int = 0
    private var mType: Int = 0
    private var mUrl: String? = null
    private var mIsMoWallet = false

    companion object {
        /**
         * 转账
         */
        const val TRANSFER_PAY_SUCCESS = 0
        /**
         * `avatarUrl` and `isMoWallet` have defaults, so callers that leave them out get the plain
         * intro line and the default colors.
         */
        fun go(
            context: Context,
            type: Int, nickname: String, amount: Int, avatarUrl: String? = null, isMoWallet: Boolean = false
        ) =
            context.startActivity<TransferStatusActivity>(
                "extraType" to type,
                "extraValue" to amount,
                "extraData" to nickname,
                "extraUrl" to avatarUrl,
                "extraStatus" to isMoWallet
            )
    }

    override fun getContentViewId() = R.layout.activity_transfer_status
    override fun initEventAndData() {
        // These hard casts expect each extra to have the type `go` stores: `Int` for type and
        // amount, `String` for nickname, `Boolean` for the flag. Any other value throws here. Only
        // the avatar URL uses a safe cast, so it may end up null.
        mType = getExtraType(intent) as Int
        mAmount = getExtraValue(intent) as Int
        mNickname = getExtraData(intent) as String
        mUrl = getExtraUrl(intent) as? String
        mIsMoWallet = getExtraStatus(intent) as Boolean
        // Only `TRANSFER_PAY_SUCCESS` (0) is handled; any other type leaves the inflated layout
        // untouched, with no click handler on the confirm button.
        when (mType) {
            TRANSFER_PAY_SUCCESS -> showTransferPaySuccess()
        }
    }

    private fun showTransferPaySuccess() {
        iv_status.setImageResource(R.drawable.transfer_detail_icon_success)
        tv_status.setText(getString(R.string.red_pay_suss))
        with(SpanUtils.with(tv_intro)) {
            // Builds one spannable text in three size steps (14, 16 and 40), with the currency
            // sign and the amount in bold.
            append(getString(R.string.red_wait_him_receive, mNickname)).setFontSize(14, true)
            append("¥ ").setFontSize(16, true).setBold()
            append(RedUtils.getRealAmountByTwo(mAmount)).setFontSize(40, true)
            setBold()
            create()
        }
        bt_confirm.setOnClickListener {
            finish()
        }
        // The intro line is built first and then hidden when an avatar URL exists, so the avatar
        // block replaces it.
        if (!TextUtils.isEmpty(mUrl)) {
            gone(tv_intro)
            visible(layoutOnlyQr)
            ImageLoader.loadAvatar(mUrl,  iv_avatar)
            tv_name.text = mNickname
        }
        // Runs last so the blue icon overrides the success icon set at the top.
        if (mIsMoWallet) {
            iv_status.setImageResource(R.drawable.transfer_detail_icon_success_blue)
            bt_confirm.setBackgroundResource(R.drawable.app_btn_blue_bg)
            tv_status.setTextColor(ColorUtils.getColor(R.color.blue_547DFF))
        }
    }
}
