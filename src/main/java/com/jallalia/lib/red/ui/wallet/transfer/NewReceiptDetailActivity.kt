/*
 * Shows the detail of one transfer and lets the current user accept it or send it back while it is
 * pending. go() puts the order number, the expected status and an MO flag into the intent, and
 * initUI reads them back. initEventAndData then asks the presenter for the detail, and the
 * presenter answers through the render callbacks. renderReceiptDetail stores the result in mData
 * and draws it, and the accept and return callbacks patch mData and redraw, so the buttons act on
 * data loaded earlier. The MO flag picks the presenter calls, colours, icons, the wallet route and
 * several literal texts.
 */
package com.jallalia.lib.red.ui.wallet.transfer

import android.app.Activity

import com.blankj.utilcode.util.ColorUtils
import com.jakewharton.rxbinding2.view.RxView
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.bean.BeanSxTransferInfo
import com.jallalia.lib.red.presenter.NewReceiptDetailContract
import com.jallalia.lib.red.presenter.NewReceiptDetailPresenter
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.SpanUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_receipt_detail.*

import org.jetbrains.anko.internals.AnkoInternals

@RequiresPresenter(NewReceiptDetailPresenter::class)
class NewReceiptDetailActivity : BaseMVPActivity<NewReceiptDetailPresenter>(), NewReceiptDetailContract.View {

    /**
     * Order number passed to every presenter call; it stays empty when the extra is missing or is
     * not a String.
     */
    var orderNo = ""

    private lateinit var loadViewHelper: LoadViewHelper

    /**
     * Last loaded detail, null until renderReceiptDetail runs, so the click handlers and success
     * callbacks read it only through safe calls.
     */
    private var mData: BeanSxTransferInfo? = null

    /**
     * Status the launching screen passed in; renderReceiptDetail compares it with the loaded
     * status to decide whether to send a notice.
     */
    private var mStatus = 0

    /**
     * Switches between the MO and the regular presenter calls and styling in every method below.
     */
    var mIsMoTransfer = false

    override fun getContentViewId(): Int {
        return R.layout.activity_receipt_detail
    }

    override fun initUI() {

        orderNo = intent.getExtraValue() as? String ?: ""

        mStatus = intent.getExtraStatus() as? Int ?: 0

        // Unlike the two safe casts above, this cast has no fallback; go() always supplies a
        // Boolean because its parameter defaults to false.
        mIsMoTransfer = intent.getExtraType() as Boolean

        if (mIsMoTransfer) {
            tv_return.setTextColor(ColorUtils.getColor(R.color.blue_547DFF))
            bt_confirm.setBackgroundResource(R.drawable.app_btn_blue_bg)
        }

    }

    override fun initEventAndData() {
        // The loading overlay covers clt until renderReceiptDetail or renderReceiptFail calls
        // restore().
        loadViewHelper = LoadViewHelper(clt)
        loadViewHelper.showLoading()

        if (mIsMoTransfer) {
            getPresenter().getMoTransferDetail(orderNo)
        } else {
            getPresenter().getNewReceiptDetail(orderNo)
        }
    }


    override fun initViewClick() {
        // throttleFirst drops further taps within one second of the first, so a quick double tap
        // sends one request; only the regular path shows a progress dialog here.
        RxView.clicks(bt_confirm).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            if (mIsMoTransfer) {
                getPresenter().receiveMoTransfer(orderNo)
            } else {
                ProgressDialog.getInstance().setContent(getString(R.string.red_confirm_receiving))
                    .show(mActivity)
                getPresenter().subNewReceipt(orderNo)
            }
        }

        RxView.clicks(tv_return).throttleFirst(1, TimeUnit.SECONDS).subscribe {

            // The title names the sender: the MO case uses the sender field's text, and the
            // regular case uses the contact lookup in getName.
            ConfirmCancelDialog().setTitle(
                getString(
                    R.string.red_if_back_who_transfer,
                    if (mIsMoTransfer) {
                        mData?.sender.toString()
                    } else {
                        getName(mData?.senderId, mData?.senderRealName)
                    }
                )
            ).setConfirm(getString(R.string.red_back_him)).setConfirmListener {
                // This dialog is dismissed by renderReturnSuss or renderSubFail.
                ProgressDialog.getInstance().setContent(getString(R.string.red_bacing_him)).show(mActivity)
                if (mIsMoTransfer) {
                    getPresenter().returnMoTransfer(orderNo)
                } else {
                    getPresenter().subNewReturn(orderNo)
                }
            }.show(mActivity)
        }
    }

    /**
     * Hides every optional view first, so redrawing after an accept or return leaves no stale
     * buttons, then shows only what the status allows: 0 pending, 1 received, 6 refunded, 7
     * expired; any other status gets just the amount and the time text.
     */
    private fun setTransferDetail(data: BeanSxTransferInfo) {
        btv_look.gone()
        bt_confirm.gone()
        tv_tag.gone()
        tv_return.gone()

        val spanBuilder = SpanUtils.with(tv_status)

        // Collects the time lines for tv_time; in English a newline follows the transfer time, so
        // the completion time added below starts on its own line.
        val builder = StringBuffer().apply {
            append(getString(R.string.red_transfer_time) + data.createTime)

            if (IntlUtils.isEnglish()) {
                append( "\n")
            }
        }

        when (data.status) {
            0 -> {
                if (mIsMoTransfer) tv_status.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    R.drawable.transfer_detail_icon_wait_blue,
                    0,
                    0
                ) else tv_status.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.transfer_detail_icon_wait, 0, 0)
                // The user's role comes from comparing senderId with the logged-in user id: the
                // sender only sees a waiting note, while the receiver gets the confirm button, the
                // tag and the return action.
                if (data.senderId == UserInfoUtils.getInstance().userId) {
                    spanBuilder.append(getString(R.string.red_wait_him_receive, getName(data.receiverId, data.receiverRealName))).setFontSize(
                        14,
                        true
                    )
                    btv_look.visible()
                    // The segments are cleared with reset() before new ones are appended, and
                    // display() then renders them.
                    btv_look.reset()
                    btv_look.setAutoBabushaText(
                        if (mIsMoTransfer) "24小时内朋友未确认，将退还到您钱包余额中" else getString(R.string.red_one_day_friend_no_open_back),
                        14,
                        R.color.theme_sub_text_color
                    )
                    btv_look.display()
                } else {
                    spanBuilder.append(getString(R.string.red_wait_confirm_receive)).setFontSize(14, true)
                    bt_confirm.visible()
                    tv_tag.visible()
                    if (mIsMoTransfer) {
                        tv_tag.setText("24小时内未确认，将退还到对方钱包余额中")
                    }
                    tv_return.visible()
                }
            }
            1 -> {
                if (mIsMoTransfer) tv_status.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    R.drawable.transfer_detail_icon_success_blue,
                    0,
                    0
                ) else tv_status.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.transfer_detail_icon_success, 0, 0)

                // For the receiver, the else block shows the wallet link as a side effect and then
                // yields the status text appended to the span.
                val isSender = data.senderId == UserInfoUtils.getInstance().userId
                spanBuilder.append(
                    if (isSender) {
                        getString(R.string.red_who_received, getName(data.receiverId, data.receiverRealName))
                    } else {
                        btv_look.visible()
                        btv_look.reset()
                        btv_look.setAutoBabushaText(if (mIsMoTransfer) "已收款到钱包，" else getString(R.string.red_received_wallet), 14, R.color.theme_sub_text_color)
                        btv_look.setAutoBabushaText(if (mIsMoTransfer) "查看钱包" else getString(R.string.red_look_wallet), 14, if (mIsMoTransfer) R.color.blue_547DFF else R.color.green_00d394) { goWallet() }
                        btv_look.display()
                        getString(R.string.red_received)
                    }
                ).setFontSize(14, true)
                // Received transfers show when the money arrived, taken from completeDatetime.
                builder.append(getString(R.string.red_receive_money_date) + data.completeDatetime)
            }
            6 -> {
                // Refunded transfers show the wallet link only to the sender, since the money went
                // back to them.
                if (mIsMoTransfer) tv_status.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    R.drawable.transfer_detail_icon_back_blue,
                    0,
                    0
                ) else tv_status.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.transfer_detail_icon_back, 0, 0)
                spanBuilder.append(getString(R.string.red_refunded)).setFontSize(14, true)
                if (data.senderId == UserInfoUtils.getInstance().userId) {
                    btv_look.visible()
                    btv_look.reset()
                    btv_look.setAutoBabushaText(if (mIsMoTransfer) "已退还到钱包, " else getString(R.string.red_backed_to_wallet), 14, R.color.theme_sub_text_color)
                    btv_look.setAutoBabushaText(if (mIsMoTransfer) "查看钱包" else getString(R.string.red_look_wallet), 14, if (mIsMoTransfer) R.color.blue_547DFF else R.color.green_00d394) { goWallet() }
                    btv_look.display()
                }
                builder.append(getString(R.string.red_return_money_date) + data.completeDatetime)
            }
            7 -> {
                // The expired icon has no blue variant, so it is the same in both modes.
                tv_status.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.transfer_detail_icon_expire, 0, 0)
                spanBuilder.append(getString(R.string.red_expired)).setFontSize(14, true)
                if (data.senderId == UserInfoUtils.getInstance().userId) {
                    btv_look.visible()
                    btv_look.reset()
                    btv_look.setAutoBabushaText(if (mIsMoTransfer) "已退还到钱包" else getString(R.string.red_backed_to_wallet), 14, R.color.theme_sub_text_color)
                    btv_look.setAutoBabushaText(if (mIsMoTransfer) "查看钱包" else getString(R.string.red_look_wallet), 14, if (mIsMoTransfer) R.color.blue_547DFF else R.color.green_00d394) { goWallet() }
                    btv_look.display()
                }
                builder.append(getString(R.string.red_return_money_date) + data.completeDatetime)
            }
        }

        // The amount goes on a new line after the status text: "¥ " at 16 and the amount at 40,
        // both bold; create() applies the built spans to tv_status.
        spanBuilder.append("\n¥ ").setFontSize(16, true).setBold().append(RedUtils.getRealAmountByTwo(data.amount))
            .setFontSize(40, true).setBold().create()
        tv_time.text = builder
        tv_time.visible()

    }

    private fun getName(realId: Long?, realName: String?): String {
        // A null id is passed as 0 to the contact lookup.
        return WalletClient.getInstance().getContactNickAndRealName(realId ?: 0, realName)
    }

    /**
     * Opens the wallet route that matches the mode, so MO users land in the MO wallet.
     */
    private fun goWallet() {
        //跳转到钱包主页
        if (mIsMoTransfer) {
            AroUtils.goActivity("/mo/wallet/")
        } else {
            AroUtils.goActivity("/wallet/main")
        }
    }

    /**
     * When the loaded status differs from the one the caller passed, the other party is notified:
     * if the current user sent the transfer the receiver is told, otherwise the sender is. For
     * example, opening with status 0 and loading status 1 sends a notice carrying status 1.
     */
    override fun renderReceiptDetail(data: BeanSxTransferInfo) {
        loadViewHelper.restore()
        mData = data
        setTransferDetail(data)
        Mloger.d("-0---------------------------------" + data.status + "               " + mStatus)
        if (data.status != mStatus) {
            val toUserId =if (data.senderId == UserInfoUtils.getInstance().userId) {
                data.receiverId
            } else {
                data.senderId
            }
            WalletClient.getInstance()
                    .sendTransferNotice(toUserId, data.requestId, data.status,
                            "", 0, true, false, mIsMoTransfer)
        }
    }

    /**
     * A failed load or action also closes the screen, because nothing is left to show.
     */
    override fun renderReceiptFail(msg: String) {
        loadViewHelper.restore()
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showShort(msg)
        finish()
    }

    /**
     * After a successful return, orderStatus and completeDatetime are updated locally and the
     * sender is notified with its real name and amount. The redraw still picks its branch from
     * status, which these lines leave as loaded.
     */
    override fun renderReturnSuss() {
        ProgressDialog.getInstance().dismiss()
        mData?.orderStatus = "REJECT"
        mData?.completeDatetime = TimeUtils.getNowString()
        mData?.apply {
            WalletClient.getInstance().sendTransferNotice(this.senderId, this.requestId, this.status,
                    this.senderRealName, this.amount, true, false, mIsMoTransfer)
        }
        mData?.let { setTransferDetail(it) }
    }

    override fun renderReceiptSuss() {
        ProgressDialog.getInstance().dismiss()
        // The wallet client is initialised with this activity before the notice is sent.
        WalletClient.getInstance().init(this)
        mData?.orderStatus = "SUCCESS"
        mData?.completeDatetime = TimeUtils.getNowString()
        mData?.apply {
            WalletClient.getInstance().sendTransferNotice(this.senderId, this.requestId, this.status,
                    this.receiverRealName, this.amount, true, false, mIsMoTransfer)
        }
        mData?.let { setTransferDetail(it) }
    }

    /**
     * Unlike renderReceiptFail, an action failure keeps the screen open so the user can try again.
     */
    override fun renderSubFail(msg: String) {
        ProgressDialog.getInstance().dismiss()
        ToastUtil.showShort(msg)
    }

    companion object {
        /**
         * isMoTransfer : 是否是在MO调用的转账
         * status : 0 待收款
         */
        fun go(context: Activity, no: String, status: Int, isMoTransfer: Boolean = false) {
            // The extraValue, extraStatus and extraType keys are the ones the getExtra* helpers in
            // initUI read back; the fade replaces the default transition.
            AnkoInternals.internalStartActivity(context, NewReceiptDetailActivity::class.java,
                arrayOf("extraValue" to no, "extraStatus" to status, "extraType" to isMoTransfer))
            context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }
}
