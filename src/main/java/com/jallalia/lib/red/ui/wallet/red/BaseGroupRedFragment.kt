/*
 * Base screen for sending a group red packet. It reads the group id, member count and a result
 * callback from the fragment arguments, and limits on amount and count from the wallet config
 * LiveData. A debounced tap runs subclass validation, checks the title, converts the amount and
 * asks the server to pre-check the packet. When the check passes, it shows a payment-password
 * sheet, and a finished password sends the create request. Success hands a BeanMsgRedPacket to the
 * callback and finishes the activity. Failure goes through one error-code switch. isPayRed marks a
 * payment in flight between the tap and its result.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.content.Context
import android.content.Intent
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonElement
import com.jallalia.lib.base.BaseMVPFragment
import com.jallalia.lib.bean.EventRedSwitch
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.visible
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
import com.jallalia.lib.red.widget.NoLeadingZeroInputFilter
import com.jallalia.lib.red.widget.PreciseAmountInputFilter
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.SensitiveWordManager
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.lib.widget.splitedittext.OnInputListener
import com.jallalia.lib.widget.splitedittext.SplitEditTextView
import com.jallalia.utlis.BigDecimalUtils
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger

/**
 * Names CoinsPresenter as the presenter, matching the generic argument of BaseMVPFragment.
 */
@RequiresPresenter(CoinsPresenter::class)
abstract class BaseGroupRedFragment : BaseMVPFragment<CoinsPresenter>() {

    /**
     * Comes from the "extraId" argument in onAttach and is 0 when missing. It is sent with both
     * the pre-check and the create request.
     */
    protected var groupId = 0L
    /**
     * Upper bound checked by validateRedPacketCount. When the argument is missing it stays 0, so
     * any positive count fails that check.
     */
    protected var memberCount = 0
    /**
     * Called once on success with a message bean built from the server response. It stays null if
     * the argument is absent or is not a function.
     */
    protected var listener: ((BeanMsgRedPacket) -> Unit)? = null

    /**
     * Kept so hidePwdInputDialog can dismiss the sheet, and reset to null afterwards so a second
     * call does nothing.
     */
    private var mPwdDialog: BaseNiceDialog? = null
    private var mEtPayPwd: SplitEditTextView? = null
    /**
     * Set to true in subCreateRed before the async pre-check. Failure, success and onResume clear
     * it.
     */
    private var isPayRed = false
    /**
     * Parsed with toLongOrNull in subCreateRed, so an empty or non-numeric value sends a null
     * receiver.
     */
    protected var receiverIds: String? = ""

    /**
     * Defaults used until the config emits. The amount limits are in yuan and the count limits are
     * plain numbers.
     */
    private var mGroupPacketMiniCount = 1
    private var mGroupPacketMaxCount = 9999
    private var mMinAmountYuan = 0.01
    private var mMaxAmountYuan = 200.0

    // 红包类型，由子类提供
    protected abstract fun getRedPacketType(): Int

    override fun getContentViewId(): Int {
        return R.layout.fragment_create_coins_red_random
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The non-null assertion throws if the fragment was created without arguments.
        val args = arguments!!
        groupId = args.getLong("extraId", 0L)
        memberCount = args.getInt("extraValue", 0)
        // The safe cast gives null for a missing or non-function value. The parameter type of the
        // function is erased at runtime, so it is not checked.
        listener = args.get("extraData") as? ((BeanMsgRedPacket) -> Unit)
    }

    override fun onResume() {
        super.onResume()
        // When the user comes back while a payment is marked in flight, this re-enables the create
        // button, closes the shared progress dialog and clears the flag.
        if (isPayRed == true) {
            requireView().findViewById<TextView>(R.id.tv_create).setEnabled(true)
            ProgressDialog.getInstance().dismiss()
            isPayRed = false
        }
    }

    override fun initUI() {
        val filters1 = arrayOfNulls<InputFilter>(1)
        // The amount field gets a single PreciseAmountInputFilter.
        filters1[0] = PreciseAmountInputFilter(7, 2)
        requireView().findViewById<EditText>(R.id.et_amount).setFilters(filters1)

        val filters = arrayOfNulls<InputFilter>(2)
        // A length cap of 4 characters means at most 9999 can be typed as the count.
        filters[0] = InputFilter.LengthFilter(4)
        filters[1] = NoLeadingZeroInputFilter(false)
        requireView().findViewById<EditText>(R.id.et_number).setFilters(filters)

        //标题输入框特殊处理
        val title = requireView().findViewById<EditText>(R.id.et_title)
        RedTitleInputHelper.setupTitleInput(title)

        // 子类自定义UI初始化
        setupCustomUI()
        // Runs after setupCustomUI, so the create button starts enabled whatever the subclass did.
        requireView().findViewById<TextView>(R.id.tv_create).setEnabled(true)
    }

    override fun initViewClick() {
        // The debounced listener is the only entry point into the create flow. Subclass click
        // handlers are attached after it.
        requireView().findViewById<TextView>(R.id.tv_create).setOnDebouncedClickListener {
            subCreateRed()
        }
        // 子类自定义额外点击事件
        setupCustomClickEvents()
    }

    /**
     * 初始化数据
     */
    override fun initEventAndData() {
        loadGroupWalletConfig()
    }

    /**
     * 加载群红包配置信息
     */
    private fun loadGroupWalletConfig() {
        // Tied to viewLifecycleOwner, so updates stop with the view. Each non-null emission
        // replaces the limits. A null emission only logs and keeps the earlier values.
        WalletInfoUtilsV2.getInstance().getWalletConfigV2LiveData()
            .observe(viewLifecycleOwner) {
                if (it != null) {
                    // 动态设置群红包金额限制
                    updateGroupAmountLimits(it)
                } else {
                    // 如果配置加载失败，使用默认值
                    Mloger.e("加载群红包配置信息失败")
                }
            }
    }

    /**
     * 根据配置信息更新群红包金额限制
     */
    private fun updateGroupAmountLimits(config: BeanWalletConfigV2) {
        // 使用后台配置的群红包金额限制（后台返回值单位为分，需要转换为元）
        mMinAmountYuan =
            if (config.groupPacketMiniAmount > 0) config.groupPacketMiniAmount / 100.0 else 0.01
        // Config values are cents. For example, 20000 becomes 200.0 yuan, and 0 or a negative
        // value falls back to 200.0. The minimum works the same way: 1 becomes 0.01.
        mMaxAmountYuan =
            if (config.groupPacketMaxAmount > 0) config.groupPacketMaxAmount / 100.0 else 200.0

        // Unlike the amounts, the counts are copied without a fallback, so a config value of 0 is
        // used as is.
        mGroupPacketMiniCount = config.groupPacketMiniCount
        mGroupPacketMaxCount = config.groupPacketMaxCount

        Mloger.d("群红包金额限制: 最小=${mMinAmountYuan}元, 最大=${mMaxAmountYuan}元")
        Mloger.d("群红包人数限制: 最小=${mGroupPacketMiniCount} 最大=${mGroupPacketMaxCount}")
    }


    /**
     * 第一步：在输入支付密码之前先校验红包参数
     *
     * 校验通过后弹出支付密码输入框，否则按错误码处理
     */
    private fun checkAndPrepareGroupRed(
        groupId: Long,
        totalAmountInCents: Int,
        count: Int,
        remark: String,
        packetType: Int,
        receiverId: Long? = null
    ) {
        // First step. Code 200 opens the password sheet. Any other code goes to renderCreateFail
        // with the same arguments, so an 811 retry can reopen the sheet with them.
        WalletClientV2.getInstance()
            .checkSendGroupRed(totalAmountInCents, groupId, count, packetType) { code, msg ->
                if (code == 200) {
                    inputPayPwd(groupId, totalAmountInCents, remark, count, packetType, receiverId)
                } else {
                    renderCreateFail(groupId, totalAmountInCents, remark, count,packetType, receiverId,  code, msg)
                }
            }
    }

    /**
     * 第二步：参数校验通过并输入支付密码后，调用服务器创建红包
     *
     * 失败时按错误码处理：支付密码错误、余额不足等
     */
    protected fun createGroupRed(
        groupId: Long,
        amount: Int,
        title: String,
        password: String,
        count: Int,
        packetType: Int,
        receiverId: Long? = null
    ) {
        //精度已经转换过
        RedSocketApi.createMoGroupRed(
            amount,
            title,
            receiverId,
            password,
            groupId,
            count,
            packetType
        )
            .setOnSuss onSuss@{ bean: BeanCreateRedPacket?, msg: String ->
                if (bean == null) return@onSuss
                // A success with a null bean returns without closing the sheet or resetting the
                // button and flag.
                renderCreateSuss(bean)
            }
            .setOnFail { errCode: Int, errStr: String, element: JsonElement? ->
                renderCreateFail(
                    groupId,
                    amount,
                    title,
                    count,
                    packetType,
                    receiverId,
                    errCode,
                    errStr
                )
            }
    }

    /**
     * 创建红包 - 分两步处理
     *
     * 第一步：先校验红包参数，校验失败则提示用户
     *
     * 第二步：校验通过后，再要求用户输入密码，
     * 最后由服务器创建红包
     */
    private fun subCreateRed() {

        // 1. 自定义验证逻辑
        if (!performCustomValidation()) {
            // A false result from the subclass stops the flow before any flag is set or request is
            // made.
            return
        }

        // 2. 通用验证 - 标题和敏感词检查
        val title = requireView().findViewById<EditText>(R.id.et_title).text.toString().trim()
        // An empty title is replaced by the default string resource. That replaced text is what
        // gets checked and sent.
        val lastRedTitle =
            if (TextUtils.isEmpty(title)) getString(R.string.txt_red_title) else title
        // A sensitive word blocks sending with a toast, and isPayRed stays unchanged.
        if (SensitiveWordManager.getInstance().checkWord(lastRedTitle)) {
            ToastUtil.showShort("祝福语不可包含敏感词")
            return
        }


        val amountInput = requireView().findViewById<EditText>(R.id.et_amount)
            .text.toString().replace("¥", "").toDouble()
        // The Int result is what the check and create calls receive as the amount in cents.
        val amount = RedUtils.toRealAmount(amountInput)


        val receiverId: Long? = receiverIds?.toLongOrNull()

        // Type 3 always sends a count of 1. Other types read the count field, and unparsable text
        // becomes 0.
        val redNumber: Int = if (getRedPacketType() == 3) {
            1
        } else {
            requireView().findViewById<EditText>(R.id.et_number)
                .text.toString().toIntOrNull() ?: 0
        }

        // Set before the network call, so onResume during the flow resets the button.
        isPayRed = true
        Mloger.d(
            "准备创建红包: groupId=${groupId}, amount=${amount}, redNumber=${redNumber}, lastRedTitle=${lastRedTitle}, packetType=${getRedPacketType()}, receiverId=${receiverId}"
        )

        // 3. 先校验参数，通过后再输入支付密码
        checkAndPrepareGroupRed(groupId, amount, redNumber, lastRedTitle, getRedPacketType(),receiverId)
    }


    /**
     * Builds a bottom sheet that cannot be cancelled by tapping outside. It is opened after a
     * passed pre-check and again by the 811 retry.
     */
    private fun inputPayPwd(
        groupId: Long,
        amount: Int,
        remark: String,
        count: Int,
        packetType: Int,
        receiverId: Long? = null
    ) {
        val dialog = NiceDialog()
            .setLayoutId(R.layout.dialog_input_pay_pwd)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    holder.getView<View>(R.id.iv_close)
                        .setOnDebouncedClickListener {
                            // The close button hides the keyboard, then dismisses the sheet. It
                            // does not reset isPayRed.
                            KeyBoardUtils.hideSoftInput(mEtPayPwd)
                            dialog.dismiss()
                        }
                    holder.getView<TextView>(R.id.tv_type).text = "红包"
                    // The amount shown here is read again from tv_total, not taken from the amount
                    // parameter. It is converted and then formatted to two decimals.
                    holder.getView<TextView>(R.id.tv_yuan).text =
                        RedUtils.getRealAmountByTwo(
                            RedUtils.toRealAmount(
                                requireView().findViewById<TextView>(R.id.tv_total)
                                    .text.toString().replace("¥", "").toDouble()
                            )
                        )
                    // Stored so the dismiss listener and hidePwdInputDialog can hide its keyboard.
                    mEtPayPwd = holder.getView<SplitEditTextView?>(R.id.et_password)
                    mEtPayPwd?.setOnInputListener(object : OnInputListener() {
                        // Each completed password entry sends one create request with the
                        // arguments captured in this closure.
                        override fun onInputFinished(content: String) {
                            createGroupRed(
                                groupId,
                                amount,
                                remark,
                                content,
                                count,
                                packetType,
                                receiverId
                            )
                        }
                    })
                }

                override fun resumeView(view: View, dialog: BaseNiceDialog) {
                    super.resumeView(view, dialog)
                    // Waits 200 ms after resume, then focuses the password view and opens the
                    // keyboard.
                    view.postDelayed({
                        val passwordView = view.findViewById<SplitEditTextView>(R.id.et_password)
                        passwordView.requestFocus()
                        KeyBoardUtils.showSoftInput(passwordView)
                    }, 200)
                }

                override fun pauseView(view: View?, dialog: BaseNiceDialog?) {
                    // Hides the keyboard before the sheet pauses.
                    KeyBoardUtils.hideSoftInput(view?.findViewById<SplitEditTextView>(R.id.et_password))
                    super.pauseView(view, dialog)
                }
            })
            .setOutCancel(false)
            .setShowBottom(true)
            .setOnDismissListener {
                mEtPayPwd?.let {
                    KeyBoardUtils.hideSoftInput(mEtPayPwd)
                }
            }
        mPwdDialog = dialog
        // Shown on childFragmentManager under the tag "InputPayPwd", so the sheet belongs to this
        // fragment.
        mPwdDialog?.showNow(childFragmentManager, "InputPayPwd")
    }

    /**
     * Shared by pre-check and create failures. For every code it first re-enables the button and
     * clears isPayRed.
     */
    private fun renderCreateFail(
        groupId: Long,
        amount: Int,
        remark: String,
        count: Int,
        packetType: Int,
        receiverId: Long? = null,
        code: Int,
        errStr: String,
    ) {
        requireView().findViewById<TextView>(R.id.tv_create)?.setEnabled(true)
        isPayRed = false

        // Stops here when the fragment has no activity. The requireView call above runs before
        // this check.
        val activity = activity ?: return
        // 809 means low balance, 811 a wrong password with retry, and 812 too many password
        // attempts. Codes 810 and 813 toast and close the screen. Codes 801 and 803 also post
        // EventRedSwitch. Other codes only show a toast.
        when (code) {
            809 -> {
                hidePwdInputDialog()
                hideSoftInput()
                WalletClientV2.getInstance().showBalanceInsufficientDialog(activity)
            }

            811 -> {
                hidePwdInputDialog()
                hideSoftInput()
                // The retry reopens the password sheet with the same amount, title and count. It
                // does not run the pre-check again.
                WalletClientV2.getInstance().showPaymentPasswordErrorDialog(activity) {
                    inputPayPwd(groupId, amount, remark, count, packetType, receiverId)
                }
            }

            812 -> {
                hidePwdInputDialog()
                hideSoftInput()
                WalletClientV2.getInstance().showPaymentPasswordExceedLimitDialog(activity)
            }

            810, 813 -> {
                hidePwdInputDialog()
                hideSoftInput()
                ToastUtil.showShort(errStr)
                activity.finish()
            }
            801, 803 -> {
                // Posted before the screen closes, so other listeners get the switch event.
                EventBusUtils.post(EventRedSwitch)
                hidePwdInputDialog()
                hideSoftInput()
                ToastUtil.showShort(errStr)
                activity.finish()


            }

            else -> {
                // For unlisted codes the password sheet and keyboard stay as they are.
                ToastUtil.showLong(errStr)
            }
        }
    }

    /**
     * Closes the sheet and keyboard right away. The rest is posted to the create button's message
     * queue.
     */
    private fun renderCreateSuss(beanRedPacket: BeanCreateRedPacket) {
        hidePwdInputDialog()
        hideSoftInput()
        requireView().findViewById<TextView>(R.id.tv_create)?.post({
            requireView().findViewById<TextView>(R.id.tv_create)?.setEnabled(true)
            isPayRed = false
            Mloger.d(
                "红包创建成功: " + beanRedPacket.orderNo +
                        ", 金额: " + beanRedPacket.amount +
                        ", 群 id: " + beanRedPacket.groupId + " ，当前群 id：" + groupId + "}"
            )
            // The message is built only from the server bean fields. The local groupId appears
            // only in the log above.
            listener?.invoke(
                BeanMsgRedPacket(
                    beanRedPacket.groupId,
                    beanRedPacket.orderNo,
                    beanRedPacket.amount,
                    beanRedPacket.status,
                    beanRedPacket.remark,
                    beanRedPacket.receiverId,
                    beanRedPacket.receiver,
                    beanRedPacket.packetType
                )
            )
            // The activity finishes after the listener has run.
            activity?.finish()
        })
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // After super, the result is passed on to handleActivityResult for subclasses.
        super.onActivityResult(requestCode, resultCode, data)
        // 子类可以重写此方法来处理特定的Activity结果
        handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * 隐藏支付密码输入对话框
     */
    protected fun hidePwdInputDialog() {
        // Does nothing unless a sheet was stored. It clears the reference after dismissing.
        if (mPwdDialog != null) {
            mEtPayPwd?.let {
                KeyBoardUtils.hideSoftInput(mEtPayPwd)
            }
            mPwdDialog?.dismissAllowingStateLoss()
            mPwdDialog = null
        }
    }

    /**
     * 隐藏软键盘
     */
    private fun hideSoftInput() {
        // Hides the keyboard for each of the three input fields.
        KeyBoardUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.et_amount))
        KeyBoardUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.et_title))
        KeyBoardUtils.hideSoftInput(requireView().findViewById<EditText>(R.id.et_number))
    }


    // ============ 子类需要实现的抽象方法 ============
    
    /**
     * 设置自定义UI - 子类实现
     */
    protected abstract fun setupCustomUI()
    
    /**
     * 设置自定义点击事件 - 子类实现
     */
    protected open fun setupCustomClickEvents() {
        // 默认实现为空，子类可以重写
    }
    
    /**
     * 执行自定义验证 - 子类实现
     */
    protected abstract fun performCustomValidation(): Boolean
    
    /**
     * 创建红包 - 子类实现
     */
    protected abstract fun createRedPacket()
    
    /**
     * 处理Activity结果 - 子类可选实现
     */
    protected open fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 默认实现为空，子类可以重写
    }

    // ============ 工具方法 ============

    /**
     * 处理金额变化 - 通用逻辑
     */
    protected fun handleAmountChange(amountText: String) {
        // Clears any tip, then shows the parsed amount as the total.
        showErrorTip("")
        setTotal(parseSafeAmount(amountText))
    }
    
    /**
     * 设置总金额显示
     */
    protected fun setTotal(value: Double) {
        // BigDecimalUtils.roundTwo formats the value for display.
        requireView().findViewById<TextView>(R.id.tv_total).text = BigDecimalUtils.roundTwo(value)
    }

    /**
     * 金额验证
     */
    protected fun validateAmount(amountText: String): String {
        // Only these exact texts count as empty. For example, "0.000" gets past this check, parses
        // to 0.0 and fails the minimum check below.
        if (amountText.isEmpty() || amountText == "0" || amountText == "0.0" || amountText == "0.00") {
            return "未填写金额"
        }
        val amount = parseSafeAmount(amountText)
        // With the default 0.01 limit, "0.005" parses to 0.0 and returns the minimum tip.
        if (amount < mMinAmountYuan) {
            return generateMinAmountTip(mMinAmountYuan)
        }
        // With the default 200.0 limit, "250" returns the maximum tip.
        if (amount > mMaxAmountYuan) {
            return generateMaxAmountTip(mMaxAmountYuan)
        }
        // An empty string means the amount is valid.
        return ""
    }

    /**
     * 显示错误提示
     */
    protected fun showErrorTip(errorMessage: String) {
        val tvTip = requireView().findViewById<TextView>(R.id.tv_tip)
        // An empty message hides the tip view, and any other message shows it.
        if (errorMessage.isEmpty()) {
            tvTip.gone()
        } else {
            tvTip.text = errorMessage
            tvTip.visible()
        }
    }
    
    /**
     * 生成最小金额提示文案
     * @param minAmountYuan 最小金额（元）
     * @return 格式化的提示文案
     */
    private fun generateMinAmountTip(minAmountYuan: Double): String {
        // Both tips use RedUtils.formatAmountForTip, so the yuan limit is shown the same way in
        // each.
        val formattedAmount = RedUtils.formatAmountForTip(minAmountYuan)
        return "单个红包金额不可低于${formattedAmount}元"
    }
    
    /**
     * 生成最大金额提示文案
     * @param maxAmountYuan 最大金额（元）
     * @return 格式化的提示文案
     */
    private fun generateMaxAmountTip(maxAmountYuan: Double): String {
        val formattedAmount = RedUtils.formatAmountForTip(maxAmountYuan)
        return "单个红包金额不可超过${formattedAmount}元"
    }

    /**
     * 安全解析金额，低于 0.01 时视为 0
     */
    protected fun parseSafeAmount(amountText: String): Double {
        if (amountText.isBlank()) return 0.0
        return try {
            val amount = amountText.toDouble()
            // Values below 0.01 become 0.0, so "0.009" is treated as empty.
            if (amount < 0.01) 0.0 else amount
        } catch (e: NumberFormatException) {
            0.0
        }
    }

    /**
     * 安全解析个数
     */
    protected fun parseSafeCount(numberText: String): Int {
        if (numberText.isBlank()) return 0
        return try {
            val count = numberText.toInt()
            // Negative input is clamped, so "-3" gives 0. Text beyond the Int range throws and
            // also gives 0.
            maxOf(count, 0)
        } catch (e: NumberFormatException) {
            0
        }
    }

    /**
     * 验证红包个数是否有效（区分展示文案）
     */
    fun validateRedPacketCount(countText: String): String {
        // The checks run in order and the first failure wins. An empty string or "0" returns the
        // unfilled message.
        if (TextUtils.isEmpty(countText) || countText == "0") {
            return "未填写红包个数"
        }
        // 检查数字格式
        if (countText.toIntOrNull() == null) {
            // Text such as "1a" is rejected here.
            return "红包个数格式不正确"
        }
        
        // 检查是否超过群聊人数
        val count = countText.toIntOrNull() ?: 0
        // This check comes before the config limits. For example, with memberCount 5, "6" reports
        // the group-size message.
        if (count > memberCount) {
            return "红包个数不可超过当前群聊人数"
        }
        
        // 检查后台配置的最小数量限制
        if (count < mGroupPacketMiniCount) {
            // With the default minimum of 1, "-1" passes the group-size check and is rejected
            // here.
            return "红包个数不可低于${mGroupPacketMiniCount}个"
        }
        
        // 检查后台配置的最大数量限制
        if (count > mGroupPacketMaxCount) {
            return "红包个数不可超过${mGroupPacketMaxCount}个"
        }
        
        // An empty string means the count is valid.
        return ""
    }

}
