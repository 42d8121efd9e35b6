/*
 * Runs a screen for sending a coin red packet into one chat. Amount text flows through a debounced
 * text flow that updates the total, while the create button starts a chain: amount validation
 * against limits loaded from the wallet config, a sensitive-word check on the title, a send check
 * through WalletClientV2, then a password dialog whose completed input triggers the socket create
 * call. Success wraps the result for the listener taken from the intent and closes the screen, and
 * failures are routed by code to dialogs, toasts or closing. The isPayRed flag and the enabled
 * state of tv_create are shared by submission, onResume and both result handlers.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.bean.EventRedSwitch
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.showSoftInput
import com.jallalia.lib.extend.textChangeFlow
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClientV2
import com.jallalia.lib.red.bean.BeanCreateRedPacket
import com.jallalia.lib.red.bean.BeanMsgRedPacket
import com.jallalia.lib.red.bean.BeanWalletConfigV2
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.presenter.CoinsPresenter
import com.jallalia.lib.red.utils.RedTitleInputHelper
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.red.utils.WalletInfoUtilsV2
import com.jallalia.lib.red.widget.PreciseAmountInputFilter
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.SensitiveWordManager
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.lib.widget.splitedittext.OnInputListener
import com.jallalia.lib.widget.splitedittext.SplitEditTextView
import com.jallalia.utlis.BigDecimalUtils
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.activity_create_coins_red.*
import kotlinx.android.synthetic.main.dialog_input_pay_pwd.view.*
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import com.jallalia.lib.red.RED_UI
import com.jallalia.lib.red.startWalletScreen

@RequiresPresenter(CoinsPresenter::class)
class CreateSingleCoinsRedActivity : BaseMVPActivity<CoinsPresenter>() {

    /**
     * Taken from the intent extras in initUI and invoked at most once, on success, with the
     * message bean built from the created packet.
     */
    private var listener: ((BeanMsgRedPacket) -> Unit)? = null
    private var chatId: Long = 0    //接收者ID
    /**
     * Set to true when a submission starts and reset by onResume, by renderCreateFail and by
     * renderCreateSuss.
     */
    private var isPayRed: Boolean = false
    /**
     * Password field of the most recently built dialog, assigned in convertView and used only to
     * hide the keyboard.
     */
    var mEtPayPwd: SplitEditTextView? = null
    /**
     * Dialog built by inputPayPwd; hidePwdInputDialog sets it back to null after dismissing it.
     */
    private var mPwdDialog: BaseNiceDialog? = null

    // 红包金额限制（元）
    private var mMinAmountYuan = 0.01
    /**
     * These defaults hold until updateAmountLimits applies the config, so a submit made before the
     * config arrives is checked against 0.01–200 yuan.
     */
    private var mMaxAmountYuan = 200.0
    
    override fun getContentViewId() = R.layout.activity_create_coins_red

    override fun initEventAndData() {

    }

    @SuppressLint("CheckResult")
    override fun initUI() {
        // The extra must be a Long for this hard cast to succeed.
        chatId = intent.getExtraId() as Long
        // The safe cast leaves listener null when the extra is not a function, and a successful
        // send then closes the screen without any callback.
        listener = intent.getExtraData() as? ((BeanMsgRedPacket) -> Unit)
        
        // 设置金额输入过滤器（精确到分，两位小数）
        et_amount.filters = arrayOf(PreciseAmountInputFilter(7, 2))
        
        // 金额变化时调整字体大小并更新合计
        et_amount.textChangeFlow()
            .onEach {
                // 根据是否有输入调整字体大小
                if (it.isEmpty()) {
                    // The size switch runs on every change before the debounce, so it reacts at
                    // once, while the total waits until 200 ms after the last keystroke.
                    et_amount.textSize = 16f
                } else {
                    et_amount.textSize = 24f
                }
            }
            .debounce(200L)
            .onEach { text ->
                handleAmountChange(text.toString())
            }
            .launchIn(lifecycleScope)
        
        // 配置标题输入
        RedTitleInputHelper.setupTitleInput(et_title)

        // The config request is asynchronous, and this setup continues without waiting for it.
        loadWalletConfig()

        cusActionBar.more.setOnClickListener {
            hideSoftInput()
            startWalletScreen(RED_UI + "NewWalletRedDetailActivity", "extraData" to 1)
        }
        // The post defers showing the keyboard until the field is attached and laid out.
        et_amount.post {
            et_amount.showSoftInput()
            et_amount.showSoftInput()
        }
        //暂时限制按钮成可点击状态
        tv_create.isEnabled = true
    }
    
    /**
     * 处理金额变化
     */
    private fun handleAmountChange(text: String) {
        // 清空错误提示
        showErrorTip("")
        // Blank, unparsable or sub-cent text becomes 0.0, so "abc" or "0.001" shows a zero total.
        val validAmount = parseSafeAmount(text)
        setTotal(validAmount)
    }
    
    /**
     * 验证金额的完整性，在点击创建按钮时调用
     */
    private fun validateAmount(text: String): String {
        // Only these literal zero forms produce the "not filled" message; "00" or "0." parse to
        // 0.0, fail the minimum check and show the minimum tip instead.
        if (text.isEmpty() || text == "0" || text == "0.0" || text == "0.00") {
            return "未填写金额"
        }
        val amount = parseSafeAmount(text)
        
        // An empty result means valid. Example with limits 0.01–200: "200.5" gives the maximum tip
        // and "15" gives "".
        return when {
            amount < mMinAmountYuan -> generateMinAmountTip(mMinAmountYuan)
            amount > mMaxAmountYuan -> generateMaxAmountTip(mMaxAmountYuan)
            else -> ""
        }
    }
    
    /**
     * 显示错误提示
     */
    @SuppressLint("SetTextI18n")
    private fun showErrorTip(message: String) {
        // An empty message hides the tip, which is how handleAmountChange clears an earlier error.
        if (message.isEmpty()) {
            tv_amount_tip.gone()
            return
        }
        tv_amount_tip.text = message
        tv_amount_tip.visible()
    }
    
    /**
     * 安全解析金额字符串
     * @param amountStr 金额字符串
     * @return 解析后的有效金额，解析失败返回0.0
     */
    private fun parseSafeAmount(amountStr: String): Double {
        if (amountStr.isBlank()) return 0.0
        return try {
            val parsedValue = amountStr.toDouble()
            // Values below one cent collapse to 0.0 rather than being rounded, and negatives do as
            // well.
            if (parsedValue < 0.01) 0.0 else parsedValue
        } catch (e: NumberFormatException) {
            0.0
        }
    }
    
    /**
     * 生成最小金额提示文本
     * @param minAmountYuan 最小金额（元）
     * @return 提示文本
     */
    private fun generateMinAmountTip(minAmountYuan: Double): String {
        return "单个红包金额不可低于${RedUtils.formatAmountForTip(minAmountYuan)}元"
    }
    
    /**
     * 生成最大金额提示文本
     * @param maxAmountYuan 最大金额（元）
     * @return 提示文本
     */
    private fun generateMaxAmountTip(maxAmountYuan: Double): String {
        return "单个红包金额不可超过${RedUtils.formatAmountForTip(maxAmountYuan)}元"
    }

    /**
     * 展示合计金额
     */
    private fun setTotal(total: Double) {
        tv_total.text = BigDecimalUtils.roundTwo(total)
    }
    
    /**
     * 加载钱包配置，获取红包金额范围
     */
    private fun loadWalletConfig() {
        // A null config keeps the current limits, and the other two callback values are ignored.
        WalletInfoUtilsV2.getInstance().querySingleChatRedConfig { config, _, _ ->
            if (config != null) {
                // The limits are written from a job launched through mMain rather than directly
                // inside the callback.
                mMain.mLaunchJob { updateAmountLimits(config) }
            }
        }
    }
    
    /**
     * 更新金额限制（所有金额单位为分，转换为元）
     */
    fun updateAmountLimits(config: BeanWalletConfigV2) {
        // 接口返回的金额单位是分，转换为元
        // 如果最小金额 > 0 使用接口返回值，否则使用默认值 0.01
        mMinAmountYuan = if (config.singlePacketMiniAmount > 0) {
            // Config values are in cents: 1 becomes 0.01 and 20000 becomes 200.0, while zero or
            // negative values fall back to the defaults.
            config.singlePacketMiniAmount / 100.0
        } else {
            0.01
        }
        // 如果最大金额 > 0 使用接口返回值，否则使用默认值 200.0
        mMaxAmountYuan = if (config.singlePacketMaxAmount > 0) {
            config.singlePacketMaxAmount / 100.0
        } else {
            200.0
        }
        Mloger.d("单聊红包金额限制: 最小=${mMinAmountYuan}元, 最大=${mMaxAmountYuan}元")
    }

    /**
     * 发送红包  1.验证金额和标题  2.验证支付密码
     */
    private fun subCreateRed() {
        // 验证金额
        val amountError = validateAmount(et_amount.text.toString())
        // The error appears under the amount field, and nothing is sent.
        if (amountError.isNotEmpty()) {
            showErrorTip(amountError)
            return
        }

        //参数
        val title = et_title.text.toString().trim().run { if (TextUtils.isEmpty(this)) getString(R.string.txt_red_title) else this }
        // A true result stops the send with a toast.
        if (SensitiveWordManager.getInstance().checkWord(title)) {
            ToastUtil.showShort("祝福语不可包含敏感词")
            return
        }
        // The amount sent is parsed from et_amount, the same text validated above. RedUtils.toRealAmount
        // turns it into the Int amount that every wallet call below takes.
        val total = RedUtils.toRealAmount(parseSafeAmount(et_amount.text.toString()))

        // Marks a submission in progress, so that returning to this screen re-enables the create
        // button.
        isPayRed = true
        checkAndPrepareSingleRed(chatId, total, title)
    }

    override fun onResume() {
        super.onResume()
        // The button is touched only after a submission started, and clearing the flag stops later
        // resumes from acting again.
        if (isPayRed) {
            tv_create.isEnabled = true
            isPayRed = false
        }
    }

    override fun initViewClick() {
        tv_create.setOnDebouncedClickListener {
            subCreateRed()
        }
    }

    private fun checkAndPrepareSingleRed(chatId: Long, total: Int, title: String) {
        // A code other than 200 goes to the same handler as create failures, so an 809 shows the
        // balance dialog before any password prompt.
        WalletClientV2.getInstance().checkSendSingleRed(total) { code, msg ->
            if (code == 200){
                inputPayPwd(chatId, total, title)
            } else {
                renderCreateFail(chatId, total, title, code, msg)
            }
        }
    }

    fun createSingleRed(chatId: Long, total: Int, title: String, payPwd: String) {
        // A success carrying a null bean is ignored.
        RedSocketApi.createSingleRed(total, title, chatId, payPwd).setOnSuss { beanRedPacket, _ ->
            beanRedPacket?.let { renderCreateSuss(it) }
        }.setOnFail { compileId, msg, _ ->
            renderCreateFail(chatId, total, title, compileId, msg)
        }
    }

    private fun hideSoftInput() {
        KeyBoardUtils.hideSoftInput(et_amount)
        KeyBoardUtils.hideSoftInput(et_title)
    }

    private fun renderCreateFail(chatId: Long, total: Int, title: String, compileId: Int, msg: String) {
        tv_create.isEnabled = true
        isPayRed = false
        // Codes 809, 811 and 812 close the password dialog and show a wallet dialog; 801 and 803
        // post EventRedSwitch, toast and close the screen; any other code only toasts and leaves
        // the password dialog open.
        when (compileId) {
            809 -> {
                hidePwdInputDialog()
                hideSoftInput()
                WalletClientV2.getInstance().showBalanceInsufficientDialog(this)
            }
            811 -> {
                hidePwdInputDialog()
                hideSoftInput()
                // The retry callback reopens the password prompt with the same chatId, total and
                // title, without validating again.
                WalletClientV2.getInstance().showPaymentPasswordErrorDialog(this) {
                    inputPayPwd(chatId, total, title)
                }
            }
            812 -> {
                hidePwdInputDialog()
                hideSoftInput()
                WalletClientV2.getInstance().showPaymentPasswordExceedLimitDialog(this)
            }
            801, 803 -> {
                EventBusUtils.post(EventRedSwitch)
                hidePwdInputDialog()
                hideSoftInput()
                ToastUtil.showShort(msg)
                finish()
            }
            else -> ToastUtil.showShort(msg)
        }
    }

    /**
     * 输入支付密码
     */
    private fun inputPayPwd(chatId: Long, total: Int, title: String) {
        this.hideSoftInput()
        // Each call builds a new dialog and overwrites mPwdDialog.
        mPwdDialog = NiceDialog().setLayoutId(R.layout.dialog_input_pay_pwd).setConvertListener(object : ViewConvertListener() {

            override fun convertView(viewHolder: ViewHolder, dialog: BaseNiceDialog) {
                (viewHolder.getView(R.id.iv_close) as View).setOnDebouncedClickListener {
                    mEtPayPwd?.let { KeyBoardUtils.hideSoftInput(it) }
                    dialog.dismiss()
                }
                (viewHolder.getView(R.id.tv_type) as TextView).text = "红包"
                (viewHolder.getView(R.id.tv_yuan) as TextView).text = RedUtils.getRealAmountByTwo(total)
                mEtPayPwd = viewHolder.getView(R.id.et_password) as SplitEditTextView
                mEtPayPwd!!.setOnInputListener(object : OnInputListener() {
                    override fun onInputFinished(content: String) {
                        // Every completed entry sends a create request, and a wrong password comes
                        // back as code 811.
                        createSingleRed(chatId, total, title, content)
                    }
                })
            }

            override fun resumeView(mRootView: View, dialog: BaseNiceDialog) {
                super.resumeView(mRootView, dialog)
                // Focus and keyboard are requested 200 ms after the dialog resumes.
                mRootView.postDelayed ({
                    mRootView.et_password.requestFocus()
                    KeyBoardUtils.showSoftInput(mRootView.et_password)
                },200)
            }

            override fun pauseView(mRootView: View?, dialog: BaseNiceDialog?) {
                // The field is looked up from the root view passed in, not from mEtPayPwd.
                val et = mRootView?.findViewById<SplitEditTextView>(R.id.et_password)
                et?.let { KeyBoardUtils.hideSoftInput(it) }
                super.pauseView(mRootView, dialog)
            }
        }).setOutCancel(false)
                .setShowBottom(true).setOnDismissListener {
                    mEtPayPwd?.let { KeyBoardUtils.hideSoftInput(mEtPayPwd!!) }
                }
        // showNow adds the dialog immediately under the tag "InputPayPwd".
        mPwdDialog?.showNow(supportFragmentManager, "InputPayPwd")
    }

    /**
     * Does nothing when no dialog is held; dismissAllowingStateLoss lets it run even after the
     * activity state was saved.
     */
    fun hidePwdInputDialog() {
        if (mPwdDialog != null) {
            mEtPayPwd?.let { KeyBoardUtils.hideSoftInput(mEtPayPwd!!) }
            mPwdDialog?.dismissAllowingStateLoss()
            mPwdDialog = null
        }
    }

    /**
     * Closes the dialog, disables the button against a second send, maps the bean fields plus
     * chatId into the message for the listener, then finishes.
     */
    private fun renderCreateSuss(beanRedPacket: BeanCreateRedPacket) {
        this.hidePwdInputDialog()
        hideSoftInput()
        isPayRed = false
        tv_create.isEnabled = false
        listener?.invoke(
            BeanMsgRedPacket(chatId,
                beanRedPacket.orderNo, beanRedPacket.amount, beanRedPacket.status, beanRedPacket.remark, beanRedPacket.receiverId, beanRedPacket.receiver)
        )
        finish()
    }

    override fun onDestroy() {
        this.hideSoftInput()
        super.onDestroy()
        // destroy on the WalletClientV2 instance is called after super.onDestroy and after the
        // keyboard was hidden.
        WalletClientV2.getInstance().destroy()
    }

    override fun finish() {
        super.finish()
    }
}
