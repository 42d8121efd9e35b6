/*
 * Runs the screen for sending money to one recipient, found either by a chat id or by a scanned QR
 * link passed in the intent. initUI reads the extras, initEventAndData asks the presenter for the
 * recipient, and the presenter answers through the render, create and confirm callbacks of
 * NewTransferContract.View. mUserTransferInfo is stored only once recipient info arrives, and both
 * amount checking in afterTextChanged and the confirm click do nothing until it is set. A
 * confirmed amount becomes a transfer whose token goes to WalletClient.sendEvoke, after which the
 * payment status is polled. isPayRed marks a payment in progress so onResume can reset the button
 * and progress dialog.
 */
package com.jallalia.lib.red.ui.wallet.transfer

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import com.fenretix.sdk.wepay.interfaces.AuthType
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.bottomOutTransition
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraUrl
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setEmptyWithEnabled
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.bean.BeanSX
import com.jallalia.lib.red.bean.BeanSxTransferInfo
import com.jallalia.lib.red.bean.BeanTransfer
import com.jallalia.lib.red.bean.BeanUserTransferInfo
import com.jallalia.lib.red.presenter.NewTransferContract
import com.jallalia.lib.red.presenter.NewTransferPresenter
import com.jallalia.lib.red.ui.wallet.setting.findpwd.FindPwdActivity
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.red.widget.PriceInputTextWatcher
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.lib.widget.splitedittext.OnInputListener
import com.jallalia.lib.widget.splitedittext.SplitEditTextView
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.string

import kotlinx.android.synthetic.main.activity_transfer.*
import kotlinx.coroutines.delay

import org.jetbrains.anko.internals.AnkoInternals

@RequiresPresenter(NewTransferPresenter::class)
class NewTransferActivity: BaseMVPActivity<NewTransferPresenter>(), NewTransferContract.View, TextWatcher {
    /**
     * Starts as normal and switches to QR only when a QR link is present; renderTransferSuccess
     * reads it to choose which header and labels to show.
     */
    private var mType: Int = TRANSFER_NORMAL
    private var mIsMoTransfer = false
    private var qrUrl: String? = null
    private var chatId: Long? = null
    private var loadViewHelper: LoadViewHelper? = null
    /**
     * Null until renderTransferSuccess runs; the amount limits height, low and usableAm used for
     * validation come from here.
     */
    private var mUserTransferInfo: BeanUserTransferInfo? = null
    /**
     * Amount converted by RedUtils.toRealAmount at confirm time, then reused by every success
     * callback for notices and the status screen.
     */
    private var mAmount = 0
    /**
     * Safe casts mean an extra of the wrong type becomes null, or leaves mIsMoTransfer at its
     * default of false.
     */
    override fun initUI() {
        chatId = intent.getExtraId() as? Long
        qrUrl = intent.getExtraUrl() as? String
        mIsMoTransfer = (intent.getExtraStatus() as? Boolean) ?: mIsMoTransfer
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_transfer
    }

    override fun initEventAndData() {
        bt_confirm.setEmptyWithEnabled(et_amount)
        // PriceInputTextWatcher is registered before this activity's own watcher, so it sees each
        // edit first.
        et_amount.addTextChangedListener(PriceInputTextWatcher(et_amount))
        et_amount.addTextChangedListener(this@NewTransferActivity)
        if (qrUrl.isNullOrEmpty() && chatId == null) {
        } else {
            // The empty-view layout set here is what renderQrTransferInvalid later shows over clt.
            loadViewHelper = LoadViewHelper(clt)
            loadViewHelper?.setEmptyVewRes(R.layout.view_transfer_qr_invalid)
            loadViewHelper?.showLoading()
            // When both a QR link and a chat id are present, the QR link wins and the mode becomes
            // TRANSFER_QR.
            if (!qrUrl.isNullOrEmpty()) {
                presenter.getQRTransferInfo(qrUrl!!)
                mType = TRANSFER_QR
            } else {
                presenter.getUserInfo(chatId!!)
            }
        }
    }

    override fun initViewClick() {
        super.initViewClick()
        bt_confirm.setOnClickListener {
            // Text that does not parse as a number, such as "" or ".", yields null and the click
            // does nothing.
            et_amount.text.toString().toDoubleOrNull()?.let { money ->
                mAmount = RedUtils.toRealAmount(money)
                val target = mUserTransferInfo ?: return@setOnClickListener
                val targetUserId = target.userId
                val selfId =  UserInfoUtils.getInstance().userId
                // The null check on selfId keeps an unknown own id from ever matching the
                // recipient.
                if (selfId != null && targetUserId == selfId) {
                    ConfirmDialog()
                            .setTitle(getString(R.string.red_cant_pay_to_self))
                            .setConfirmListener {
                                KeyBoardUtils.hideSoftInput(this@NewTransferActivity)
                            }
                            .show(mActivity)
                    return@setOnClickListener
                }
                // Set before the presenter call so that onResume, when the activity comes back to
                // the foreground, can re-enable the button and dismiss progress.
                isPayRed = true
                // In the QR flow chatId is null, so the recipient id from the QR info is used
                // instead.
                val userId = chatId ?: targetUserId
                presenter.createTransfer(userId, mAmount)
            }
        }
    }

    /**
     * A null id only dismisses progress and leaves the screen open; a non-null id sends the QR
     * notice, closes the screen and opens the status page.
     */
    override fun createQRTransferSuccess(data: Long?, time: Long?) {
        ProgressDialog.getInstance().dismiss()
        if (data != null) {
            mUserTransferInfo?.let {
                // A missing time is sent as 0.
                WalletClient.getInstance().sendTransferQRPwyNotice(data.toString(), it.userId, it.nickName, it.realName, mAmount, time ?: 0L)
            }
            finish()
            val name = RedUtils.showName(mUserTransferInfo?.nickName, mUserTransferInfo?.realName)
            TransferStatusActivity.go(mActivity, 0, name, mAmount, mUserTransferInfo?.userIcon)
        }
    }

    override fun confirmTransferSuccess(data: BeanSxTransferInfo) {
        ProgressDialog.getInstance().dismiss()
        // The !! operators require both chatId and loaded recipient info, which the chat-id flow
        // provides.
        WalletClient.getInstance().packetRedBack?.createTransferSuccess(BeanTransfer(data.requestId, 0, chatId!!, mUserTransferInfo!!.realName, mAmount, true))
        finish()
        TransferStatusActivity.go(mActivity, 0, tv_name.text.toString(), mAmount)
    }

    private var isPayRed = false
    /**
     * A null result does nothing. With a token, sendEvoke reports back; on success the status is
     * checked after a 5000 ms wait, and a failed check arrives in queryTransferFail. On failure
     * the in-progress flag is cleared and the given message, or a default one, is shown.
     */
    override fun createTransferSuccess(data: BeanSX?) {
        if (data != null) {
            WalletClient.getInstance().sendEvoke(mActivity, AuthType.TRANSFER, data.token) { success, msg ->
                if (success) {
                    // 检查支付结果
                    mMain.mLaunchJob {
                        delay(5000L)
                        presenter.confirmPayStatus(data.requestId)
                    }
                } else {
                    isPayRed = false
                    ProgressDialog.getInstance().dismiss()
                    ToastUtil.showLong(msg ?: R.string.red_pay_fail.string())
                }
            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside. Retry shows progress and checks the same
     * requestId again, while cancel clears the in-progress flag and shows the error inline.
     */
    override fun queryTransferFail(requestId: String, errMsg: String) {
        ProgressDialog.getInstance().dismiss()
        ConfirmCancelDialog().setTitle(errMsg)
                .setConfirm(getString(R.string.red_retry))
                .setCancelListener {
                    isPayRed = false
                    setWarning(errMsg)
                }
                .setConfirmListener {
                    ProgressDialog.getInstance().showPro(mActivity)
                    presenter.confirmPayStatus(requestId)
                }
                .setOutCancel(false)
                .show(mActivity)
    }

    override fun onResume() {
        super.onResume()
        // Resets only while a payment is marked in progress; callbacks that clear isPayRed first
        // stop this reset from running.
        if (isPayRed) {
            bt_confirm.isEnabled = true
            ProgressDialog.getInstance().dismiss()
            isPayRed = false
        }
    }

    override fun createTransferFail(msg: String) {
        ProgressDialog.getInstance().dismiss()
        isPayRed = false
        setWarning(msg)
    }


    /**
     * Always makes the view visible, so setWarning("") clears the text while the view stays shown.
     */
    private fun setWarning(str: String) {
        tv_warning.text = str
        tv_warning.visible()
    }

    companion object {
        const val TRANSFER_NORMAL = 0
        const val TRANSFER_QR = 1
    }

    private var userNickname: String? = null
    /**
     * In QR mode avatar and name come from obj itself. In chat mode they come from WalletClient's
     * contact data for chatId, and if that returns null the avatar and name are left unchanged.
     * Either way the real name, when present, is appended, so nickname "nick" with real name
     * "real" shows "nick(real)".
     */
    override fun renderTransferSuccess(obj: BeanUserTransferInfo) {
        loadViewHelper?.restore()
        if (mType == TRANSFER_QR) {
            ImageLoader.loadAvatar(obj.userIcon, iv_avatar)
            tv_name.text = obj.nickName
            tv_tag.text = getString(R.string.red_pay_amount)
        } else {
            WalletClient.getInstance().getContactInfo(chatId!!)?.let {
                ImageLoader.loadAvatar(it.icon, iv_avatar)

                userNickname = it.nickName

                tv_name.text = userNickname
            }
            cusActionBar.setTitleText(getString(R.string.red_transfer))
            bt_confirm.text = getString(R.string.red_transfer)
            tv_tag.text = getString(R.string.red_transfer_amount)
        }

        tv_name.append(if (TextUtils.isEmpty(obj.realName)) "" else "(${obj.realName})")

        // Stored last, so validation and confirming start only after the header is filled in.
        mUserTransferInfo = obj
    }

    override fun renderQrTransferInvalid() {
        cusActionBar.setTitleText("")
        loadViewHelper?.showEmpty()
    }

    /**
     * Any failure to load recipient info closes the screen after a short toast.
     */
    override fun renderTransferFail(msg: String) {
        ToastUtil.showShort(msg)
        finish()
    }

    override fun renderMoTransferSuccess(orderNo: String) {
        KeyBoardUtils.hideSoftInput(this)
        ProgressDialog.getInstance().dismiss()
        WalletClient.getInstance().packetRedBack?.createTransferSuccess(BeanTransfer(orderNo, 0, chatId!!, mUserTransferInfo!!.realName, mAmount, true, true))
        finish()
        // The status screen gets no avatar here, unlike the QR success path.
        TransferStatusActivity.go(mActivity, 0, tv_name.text.toString(), mAmount, null, true)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Checks run in a fixed order: single limit, minimum, then daily limit. The button is disabled
     * first, so any failed check or missing recipient leaves it disabled; unparseable text returns
     * before that and keeps the previous state. Example: with limits 50000, 100 and 20000, an
     * input converting to 30000 passes the first two checks and fails the daily one.
     */
    override fun afterTextChanged(s: Editable?) {
        val content = s?.toString() ?: return
        val money = content.toDoubleOrNull() ?: return
        val curAmount = RedUtils.toRealAmount(money)
        bt_confirm.isEnabled = false
        val target = mUserTransferInfo ?: return
        val single = target.height
        val min = target.low
        val daily = target.usableAm
        setWarning("")
        if (curAmount > single) {
            setWarning(getString(R.string.red_pay_cant_over, RedUtils.getRealAmountByTwo(single)))
            return
        }
        if (curAmount < min) {
            setWarning(getString(R.string.red_pay_cant_small_than, RedUtils.getRealAmountByTwo(min)))
            return
        }
        if (curAmount > daily) {
            setWarning(getString(R.string.red_today_only_pay_how, RedUtils.getRealAmountByTwo(daily)))
            return
        }
        bt_confirm.isEnabled = true
    }

    override fun onDestroy() {
        super.onDestroy()
        WalletClient.getInstance().destroy()
    }

    /**
     * Every close path, including those in the callbacks, goes through here and gets the
     * bottom-out transition.
     */
    override fun finish() {
        super.finish()
        bottomOutTransition()
    }

    /**
     * Both 811 and 812 offer a link to FindPwdActivity. Only 811 adds a retry that reopens the
     * password dialog with the same receiver and amount, while 812 only offers closing. Any other
     * code becomes a long toast.
     */
    override fun renderMoTransferFail(receiverId:Long,amount: Int, code: Int, errMsg: String) {
        when(code){
            811, 812->{
                ConfirmCancelDialog().setTitle("支付密码错误").setContent(errMsg)
                        .setConfirm("忘记密码")
                        .setConfirmListener {
                            AnkoInternals.internalStartActivity(this@NewTransferActivity, FindPwdActivity::class.java, arrayOf())
                        }.apply {
                            if(code== 811){
                                setCancel("重试").setCancelListener {
                                    inputMoRedPwd(receiverId,amount)
                                }
                            }else{
                                setCancel("关闭")
                            }
                        }
                        .setOutCancel(false)
                        .show(supportFragmentManager)
            }
            else->ToastUtil.showLong(errMsg)
        }
    }

    override fun showLoading() {
        // The shared progress dialog is shown from inside mMain.mLaunch rather than directly.
        mMain.mLaunch {
            ProgressDialog.getInstance().show(mActivity)
        }
    }

    /**
     * Opens a bottom password dialog showing the amount formatted by getRealAmountByTwo. Finishing
     * input in the split field closes the dialog and sends receiver, amount and password to
     * presenter.moTransfer, whose outcome arrives in renderMoTransferSuccess or
     * renderMoTransferFail.
     */
    override fun inputMoRedPwd(receiverId: Long, amount: Int) {
        NiceDialog()
                .setLayoutId(R.layout.dialog_input_pay_pwd)
                .setConvertListener(object : ViewConvertListener() {
                    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                        holder.getView<View>(R.id.iv_close).setOnDebouncedClickListener { dialog.dismiss() }
                        holder.getView<TextView>(R.id.tv_type).text = "转账"
                        holder.getView<TextView>(R.id.tv_yuan).text = RedUtils.getRealAmountByTwo(amount)
                        holder.getView<View>(R.id.tv_hint).gone()
                        holder.getView<SplitEditTextView>(R.id.et_password).setOnInputListener(object : OnInputListener() {
                            override fun onInputFinished(content: String) {
                                dialog.dismiss()
                                presenter.moTransfer(receiverId, amount, content)
                            }
                        })
                    }

                    override fun resumeView(view: View, dialog: BaseNiceDialog) {
                        super.resumeView(view, dialog)
                        // The keyboard is requested 100 ms later by a post instead of right away.
                        view.postDelayed({ KeyBoardUtils.showSoftInput(view.findViewById(R.id.et_password)) }, 100)
                    }

                    override fun pauseView(view: View?, dialog: BaseNiceDialog?) {
                        super.pauseView(view, dialog)
                        KeyBoardUtils.hideSoftInput(view?.findViewById<View>(R.id.et_password))
                    }
                })
                .setOutCancel(true)
                .setShowBottom(true)
                .setOnDismissListener{
                    // However the dialog closes, the activity's soft keyboard is hidden.
                    KeyBoardUtils.hideSoftInput(this@NewTransferActivity)
                }.showNow(supportFragmentManager, "InputPayPwd")
    }
}
