/*
 * Lets the user enter an amount and an optional title for a single Alipay red packet, checks both
 * while they type, and sends the request through the presenter. Amount edits turn the create
 * button on or off and copy the rounded value into the total label. Tapping create checks a
 * prohibition flag, shows a progress dialog, asks AliPayRedClient whether the feature is on, and
 * only then runs createRed. createRed reads the amount back from the total label. On success the
 * presenter callback passes a BeanAliPayRed to the listener from the intent and closes the screen.
 */
package com.jallalia.lib.red.ui.wallet.red

import android.graphics.Typeface
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.invisible
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.extend.showSoftInput
import com.jallalia.lib.extend.visible
import com.jallalia.lib.extend.getUnicodeLength
import com.jallalia.lib.extend.subStringByUnicode
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.red.AliPayRedClient
import com.jallalia.lib.red.R
import com.jallalia.lib.red.bean.BeanAliPayRed
import com.jallalia.lib.red.presenter.AliPayRedContract
import com.jallalia.lib.red.presenter.AliPayRedPacketPresenter
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.red.widget.CashierInputFilter
import com.jallalia.lib.utlis.AppTextUtils
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.BigDecimalUtils
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_create_ali_pay_red.*
import kotlinx.coroutines.delay

@RequiresPresenter(AliPayRedPacketPresenter::class)
class CreateSingleAliPayRedActivity : BaseMVPActivity<AliPayRedPacketPresenter>() ,  AliPayRedContract.View{

    /**
     * Taken from the intent extras with a safe cast, so an extra of another type leaves it null
     * and success just closes the screen.
     */
    private var listener : ((BeanAliPayRed) -> Unit)? = null
    private var chatId: Long = 0

    /**
     * Set in createRed by RedUtils.toRealAmount and reported back in the BeanAliPayRed on success.
     */
    private var amount : Int = 0
    /**
     * True from sending a create request until success or the next onResume, so onResume can tell
     * it is returning from the payment flow.
     */
    private var isPayRed: Boolean = false
    /**
     * Assigned only in createRed; renderPayRedOrderSuss reads it, so success must follow a
     * createRed call.
     */
    private lateinit var mRedTitle : String

    override fun getContentViewId(): Int {
        return R.layout.activity_create_ali_pay_red
    }

    override fun initUI() {
        // The hard cast requires the launcher to supply a Long id.
        chatId = getExtraId(intent) as Long
        listener = getExtraData(intent) as? (BeanAliPayRed) -> Unit
        et_amount.filters = arrayOf(CashierInputFilter())
        et_amount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val money: String? = s?.toString()
                tv_amount_tip.invisible()
                // Empty or non-numeric text disables the button and shows a zero total.
                if (money != null && AppTextUtils.isNumber(money)) {
                    val amount = money.toDouble()
                    // Valid range is 0.01 to 200: "0.005" disables the button with no tip, "250"
                    // shows the tip and disables it, and "12.5" enables it and shows 12.5 rounded
                    // to two places.
                    if(amount < 0.01) {
                        tv_amount_tip.invisible()
                        tv_create.isEnabled = false
                        setTotal(0.00)
                    } else if(amount > 200) {
                        tv_amount_tip.visible()
                        tv_create.isEnabled = false
                        setTotal(0.00)
                    } else {
                        tv_create.isEnabled = true
                        setTotal(amount)
                    }
                } else {
                    tv_create.isEnabled = false
                    setTotal(0.00)
                }
            }
        })
        et_amount.showSoftInput()
        val typeface = Typeface.createFromAsset(assets, "BEBAS___.TTF")
        (findViewById<View>(R.id.tv_total) as TextView).typeface = typeface
        et_title.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Leading spaces are dropped before counting. Past 25 units the text is cut to 25
                // and the cursor moves to the end. The setText call runs this watcher again, but
                // the shortened text is within the limit, so it stops there.
                val title: String = s.toString().trimStart()
                if (title.getUnicodeLength() > 25) {
                    val subTitle: String = title.subStringByUnicode(0, 25)
                    et_title.setText(subTitle)
                    et_title.setSelection(subTitle.length)
                }
            }
        })

    }

    private fun subCreateRed() {
        if (ProhibitionUtils.isProhibition()) {
            ToastUtil.showShort("账号被部分封禁，无法操作此功能")
            return
        }
        ProgressDialog.getInstance().show(this)
        // When the switch is off the dialog is closed, the screen finishes and a toast is shown.
        // When it is on, createRed, which touches views, is launched on mMain.
        AliPayRedClient.checkAliPayRedSwitch { isSwitchOpen: Boolean ->
            if (isSwitchOpen) {
                mLaunch(mMain) {
                    createRed()
                }
            } else {
                ProgressDialog.getInstance().dismiss()
                finish()
                ToastUtil.showShort("功能维护中")
            }
        }
    }

    fun createRed() {
        val title = et_title.text.toString().trim()
        // A blank title falls back to the default title resource.
        mRedTitle = if (TextUtils.isEmpty(title)) {
            getString(R.string.txt_red_title)
        } else {
            title
        }
        isPayRed = true
        // The amount comes from the label written by setTotal, not from the input field, so it is
        // always the last validated, rounded value.
        val total = tv_total.text.toString().replace("¥", "")
        amount = RedUtils.toRealAmount(total.toDouble())
        presenter.createAliPayRed(chatId, amount, mRedTitle)

    }

    override fun initViewClick() {
        cusActionBar.more.setOnDebouncedClickListener {
            AliRedDescActivity.go()
        }

        // throttleFirst drops further taps within one second so a double tap sends only one
        // request.
        RxView.clicks(tv_create).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    KeyBoardUtils.hideSoftInput(et_amount)
                    subCreateRed()
                }
    }

    private fun onAuthClick(v : View) {
        AliPayRedClient.requestAliPayAuth(this) {

        }
    }

    private fun setTotal(total: Double) {
        findViewById<TextView>(R.id.tv_total).text = BigDecimalUtils.roundTwo(total).toString()
    }

    override fun onResume() {
        super.onResume()
        // Returning without a success callback re-enables the button and closes the dialog left
        // open by subCreateRed.
        if (isPayRed) {
            tv_create.isEnabled = true
            ProgressDialog.getInstance().dismiss()
            isPayRed = false
        }
    }

    override fun initEventAndData() {

    }

    override fun onDestroy() {
        KeyBoardUtils.hideSoftInput(et_amount)
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
    }

    override fun renderCreateRedOrderFail(s: String) {
        ProgressDialog.getInstance().dismiss()
    }

    override fun renderPayRedOrderSuss(orderNo: String) {
        mLaunch(mMain) {
            ProgressDialog.getInstance().dismiss()
            listener?.invoke(BeanAliPayRed(200, orderNo, mRedTitle, chatId, amount))
            isPayRed = false
            // The button is disabled so nothing can be submitted again during the short delay
            // before finish.
            tv_create.isEnabled = false
            delay(100)
            finish()
        }

    }

}
