/*
 * Runs a wallet recharge screen where the user picks a preset amount or types one, sees it checked
 * against the wallet's limits, and pays. The recharge limits and balance come from
 * WalletInfoUtils, and the text watcher on the amount field keeps the preset list's selection and
 * the pay button's state in step with the typed value. Paying creates a recharge order through
 * RedSocketApi and hands its token to WalletClient.sendEvoke. The result callback then queries the
 * order status by requestId and shows a success, failure or still-processing dialog.
 */
package com.jallalia.lib.red.ui.wallet.recharge

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.fenretix.sdk.wepay.interfaces.AuthType
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.setOnItemClickListener
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.red.R
import com.jallalia.lib.red.WalletClient
import com.jallalia.lib.red.bean.BeanBankCard
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.red.utils.WalletInfoUtils
import com.jallalia.lib.red.widget.PriceInputTextWatcher
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.KeyBoardUtils
import kotlinx.android.synthetic.main.activity_recharge.*

import java.util.ArrayList

class RechargeActivity : BaseActivity(), TextWatcher {
    /**
     * Preset amounts shown in the horizontal list, in whole units; at most one entry has isCheck
     * set at a time.
     */
    private val mData = ArrayList<Memony>()
    private var START_LIVEDETECT = 0
    private var mBeanBankCard: BeanBankCard? = null

    /**
     * The limits are in hundredths of the typed unit, because afterTextChanged multiplies the
     * input by 100 before comparing; the defaults allow 10 to 500.
     */
    private var mMaxAmount: Long = 50000
    private var mMinAmount: Long = 1000

    override fun getContentViewId(): Int {
        return R.layout.activity_recharge
    }

    override fun initEventAndData() {

        val smData = WalletInfoUtils.getInstance().getSXWalletData()
        // Server-provided limits replace the defaults only when the wallet data and the field are
        // non-null.
        mMinAmount = smData?.rechargeLow ?: mMinAmount
        mMaxAmount = smData?.rechargeHeight ?: mMaxAmount
        tv_amount.text =
            getString(R.string.red_recharge_now_amount_1, RedUtils.getRealAmountByTwo(smData?.balance))
        mData.add(Memony(10, false))
        mData.add(Memony(50, false))
        mData.add(Memony(100, false))
        mData.add(Memony(200, true))
        mData.add(Memony(300, false))
        mData.add(Memony(500, false))
        // This runs before either text watcher is attached, so the initial 200 does not go through
        // afterTextChanged validation; it matches the preset marked checked just above.
        setSelectAmount(200)
        recyclerView.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        val adpter =
            object : CommonAdapter<Memony>(mActivity, R.layout.item_recharge, mData) {
                override fun convert(holder: ViewHolder?, t: Memony?, position: Int) {
                    val tvType = holder?.getView<TextView>(R.id.tv_type)
                    tvType?.text = getString(R.string.red_rmb_unit_1, t?.amount.toString())
                    tvType?.isSelected = t?.isCheck ?: false
                }

            }
        adpter.setOnItemClickListener { _, _, position ->
            setSelectNor(position)
        }
        recyclerView.adapter = adpter
        // The price-format watcher is registered before this activity's own watcher, so it is
        // added to the field first.
        et_amount.addTextChangedListener(PriceInputTextWatcher(et_amount))
        //输入框监听
        et_amount.addTextChangedListener(this)
    }

    /**
     * Moves the single checked mark in mData: OTHER_MONEY clears every mark, and an
     * already-checked position returns early. That early return stops the loop where
     * setSelectAmount changes the text, afterTextChanged finds the same index and calls back in
     * here.
     */
    fun setSelectNor(position:Int){
        if(position == OTHER_MONEY){
            mData.forEach {
                it.isCheck = false
            }
        }else{
            if (mData[position].isCheck == true)
                return
            mData.forEach {
                it.isCheck = false
            }
            mData[position].isCheck = true
            // A preset whose amount equals OTHER_MONEY clears the field for free input instead of
            // filling in a number.
            if(mData[position].amount==OTHER_MONEY){
                setOtherAmount()
            }else{
                setSelectAmount(mData[position].amount)
            }
        }
        recyclerView.adapter?.notifyDataSetChanged()
    }

    override fun initViewClick() {

        bt_pay.setOnClickListener {
            var num =et_amount.text.toString().toDoubleOrNull()
            renderErrorTag("")
            KeyBoardUtils.hideSoftInput(mActivity)
            toPayCodeNew()
        }
    }

    override fun onResume() {
        super.onResume()
        ProgressDialog.getInstance().dismiss()
    }




    /**
     * Reads the typed amount as a double and converts it with RedUtils.toRealAmount before
     * creating the order; nothing is sent if the text does not parse.
     */
    private fun toPayCodeNew() {
        ProgressDialog.getInstance().showPro(mActivity)
        val amount = et_amount.text.toString().toDoubleOrNull()
        amount?.run {
            RedSocketApi.sxCreateReChange(RedUtils.toRealAmount(amount)).setOnFail { errCode, errMsg, data ->
                ProgressDialog.getInstance().dismiss()
                renderErrorTag(errMsg)
            }.setOnSuss { sx, s ->
                if (sx == null) ProgressDialog.getInstance().dismiss()
                sx?.run {
                    WalletClient.getInstance().sendEvoke(mActivity,AuthType.RECHARGE,sx.token) { it, errMsg ->
                        getRechargeResult(it, sx.requestId, errMsg)
                    }
                }
            }
        }
    }

    /**
     * The flag is the wallet evoke's outcome; on false the order is never queried and errMsg, or
     * the default failure text, is shown. On true the order status is queried, and "SUCCESS",
     * "PROCESS", "CANCEL" and "FAIL" each map to a dialog; any other status leaves the screen as
     * it is after hiding the progress dialog.
     */
    private fun getRechargeResult(it: Boolean, requestId: String, errMsg: String?) {
        if (!it) {
            ProgressDialog.getInstance().dismiss()
            showRechargeFailed(errMsg ?: getString(R.string.red_recharge_fail))
            return
        }
        ProgressDialog.getInstance().showPro(mActivity)
        RedSocketApi.sxReChangeQuery(requestId).setOnFail { errCode, errMsg, data ->
            ProgressDialog.getInstance().dismiss()
            renderErrorTag(errMsg)
        }.setOnSuss { bill, s ->
            ProgressDialog.getInstance().dismiss()
            bill?.run {
                when (bill.orderStatus) {
                    "SUCCESS" -> showRechargeSuccessDialog()//成功
                    "PROCESS" -> showRechagingDialog(
                        it,
                        requestId,
                        errMsg
                    )//充值中 可能存在

                    "CANCEL",
                    "FAIL" -> showRechargeFailed(
                        getString(R.string.red_recharge_fail)
                    ) //失败

                    else -> Unit
                }
            }
        }
    }

    private fun renderErrorTag(errMsg: String) {
        tv_tag.text = errMsg
        tv_tag.visible()
    }

    /**充值成功弹框提示 */
    fun showRechargeSuccessDialog() {
        showDialog(getString(R.string.red_recharge_suss), getString(R.string.red_recharge_suss_tag))
    }

    /**充值失败弹框提示 */
    fun showRechargeFailed(failMsg: String) {
        showDialog(getString(R.string.red_recharge_fail), failMsg)
    }

    /**充值中*/
    fun showRechagingDialog(it: Boolean, requestId: String, errMsg: String?) {
        // The cancel button queries the same requestId again through getRechargeResult with the
        // original arguments, and the confirm button closes the screen.
        ConfirmCancelDialog()
            .setTitle(getString(R.string.red_recharge_processing))
            .setContent(getString(R.string.red_recharge_wait))
            .setConfirm(getString(R.string.txt_know))
            .setCancel(getString(R.string.red_next_search))
            .setCancelListener { getRechargeResult(it, requestId, errMsg) }
            .setConfirmListener { finish() }
            .setOutCancel(false)
            .show(supportFragmentManager)
    }

    fun showDialog(title: String, content: String) {
        // Tapping outside does not dismiss it, and confirming finishes the activity, so every
        // result dialog ends the recharge screen.
        ConfirmDialog()
            .setTitle(title)
            .setContent(content)
            .setConfirm(getString(R.string.txt_know))
            .setCloseVisible(false)
            .setConfirmListener { finish() }
            .setOutCancel(false)
            .show(supportFragmentManager)
    }

    /**
     * Setting the text fires afterTextChanged, which revalidates the amount and re-selects the
     * matching preset; the cursor goes to the end of the digits.
     */
    fun setSelectAmount(amount: Int) {
        et_amount.setText(amount.toString())
        et_amount.setSelection(amount.toString().length)
        KeyBoardUtils.showSoftInput(et_amount)
    }

    fun setOtherAmount() {
        et_amount.setText("")
        et_amount.setSelection(0)
        KeyBoardUtils.showSoftInput(et_amount)
    }

    companion object {
        /**
         * Used both as the "no selection" position and as a preset amount meaning custom input.
         */
        const val OTHER_MONEY=-1
    }

    class Memony(var amount: Int, var isCheck: Boolean)

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        // The button is disabled first and re-enabled only when every check below passes, so a
        // lone "." or any error leaves it off.
        bt_pay.isEnabled = false
        if (TextUtils.isEmpty(s.toString())) {
            renderErrorTag(getString(R.string.red_recharge_amount_empty))
            setSelectNor(-1)
            return
        }
        if(s.toString()==".")
            return
        // Converts to hundredths to compare with the limits; for example, "5" gives 500, which is
        // below the default minimum of 1000, while "100" gives 10000 and passes.
        var amount=s.toString().toDouble() * 100
        var pos=-1
        for(i in mData.indices){
           // The match is numeric, so "100" and "100.0" both select the preset at index 2, and a
           // value with no matching preset passes -1, which clears the selection.
           if( mData[i].amount.toDouble()==s.toString().toDouble()){
               pos=i
               break
           }
        }
        setSelectNor(pos)
        if (amount == 0.0) {
            renderErrorTag(getString(R.string.red_recharge_amount_0))
            return
        }

        // The comparison is strict, so an amount equal to the minimum, such as the preset 10
        // giving 1000, is accepted.
        if (amount < mMinAmount) {
            renderErrorTag(
                getString(
                    R.string.red_recharge_amount_less,
                    RedUtils.getRealAmountByTwo(mMinAmount)
                )
            )
            return
        }

        // For example, "600" gives 60000, which is above the default maximum of 50000, so the
        // maximum is shown and the button stays disabled.
        if (amount > mMaxAmount) {
            renderErrorTag(
                getString(
                    R.string.red_recharge_amount_many,
                    RedUtils.getRealAmountByTwo(mMaxAmount)
                )
            )
            return
        }
        renderErrorTag("")
        bt_pay.isEnabled = true
    }

    override fun onStop() {
        super.onStop()
        // Hides the keyboard that setSelectAmount and setOtherAmount open, once the screen is no
        // longer visible.
        KeyBoardUtils.hideSoftInput(et_amount)
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
