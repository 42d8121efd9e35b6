/*
 * Shows the result of a payment and lets the user query the order status again. The companion's go
 * puts a BeanPayResult and a display string into the intent. initUI reads them back and
 * initEventAndData picks the first status. showPayStatus maps a status string to the status text,
 * its colour, the tag text and whether the re-query button shows. Tapping that button runs
 * getOrderStatus, which asks the server through one of two RedSocketApi queries and passes the
 * reply back to showPayStatus on the main thread.
 */
package com.jallalia.im.group_assistant.ui.pay

import android.content.Context
import android.text.TextUtils
import com.jallalia.im.group_assistant.R
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.red.bean.BeanPayResult
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.color
import kotlinx.android.synthetic.main.activity_gs_buy_result.*
import org.jetbrains.anko.startActivity

class GSBuyResultActivity : BaseActivity() {
    /**
     * Stays null if the extra is missing or is not a BeanPayResult, because of the safe cast in
     * initUI.
     */
    private var data: BeanPayResult? = null
    override fun getContentViewId(): Int {
        return R.layout.activity_gs_buy_result
    }

    override fun initUI() {
        data = intent.getExtraData() as? BeanPayResult
        tv_card?.setText(intent.getExtraValue() as String)
    }

    override fun initEventAndData() {
        // A requestId of "-1" shows success at once and hides the re-query button. Any other id,
        // or null data, starts in the START state.
        if (data?.requestId == "-1") {
            showPayStatus("SUCCESS")
        } else {
            showPayStatus("START")
        }
    }

    /**
     * Any status not listed, including null and "INIT", falls to the else branch, which shows the
     * in-progress texts.
     */
    fun showPayStatus(status: String?, msg: String? = null) {
        when (status) {
            "SUCCESS" -> {
                tv_status.setText(R.string.im_gs_buy_result_status_suss)
                tv_status.setTextColor(color(R.color.green_00d394))
                tv_tag.setText(R.string.im_gs_buy_result_tag_suss)
                tv_go_select.gone()
            }
            "START" -> {
                tv_status.setText(R.string.im_gs_buy_result_status_sub)
                tv_status.setTextColor(color(R.color.green_00d394))
                tv_tag.setText(R.string.im_gs_buy_result_tag_sub)
                tv_go_select.visible()
            }
            "PAYERROR", "FAIL", "CANCEL", "FAILED" -> {
                tv_status.setText(R.string.im_gs_buy_result_status_fail)
                tv_status.setTextColor(color(R.color.theme_text_color))
                // A null or empty msg leaves tv_tag with whatever text it already had.
                msg.takeIf {
                    !TextUtils.isEmpty(it)
                }?.let {
                    tv_tag.setText(it)
                }
                tv_go_select.visible()
            }
            else -> {
                tv_status.setText(R.string.im_gs_buy_result_status_ing)
                tv_status.setTextColor(color(R.color.theme_text_color))
                tv_tag.setText(R.string.im_gs_buy_result_tag_ing)
                tv_go_select.visible()
            }
        }
    }

    override fun initViewClick() {
        tv_go_select.setOnClickListener {
            getOrderStatus()
        }
    }

    private fun getOrderStatus() {
        ProgressDialog.getInstance().showPro(mActivity)
        // A payWay of 0 uses queryWxPayStatus. Any other value, or null data, uses queryPayStatus
        // with an empty requestId in the null case.
        if (data?.payWay == 0) {
            RedSocketApi.queryWxPayStatus(
                data?.requestId ?: ""
            )
                .setOnSuss { orderStatus, msg ->
                    mLaunchJob(mMain) {
                        // The 500 ms pause runs on the main dispatcher, so the progress dialog
                        // stays up at least that long before the new status is drawn.
                        mDelay(500)
                        ProgressDialog.getInstance().dismiss()
                        showPayStatus(orderStatus?.status, orderStatus?.msg)
                    }
                }.setOnFail { errCode, errMsg, data ->
                    mLaunchJob(mMain) {
                        mDelay(500)
                        ProgressDialog.getInstance().dismiss()
                        ToastUtil.showLong(errMsg)
                        // After a failed query the screen falls back to the in-progress state, so
                        // the button stays visible and the user can try again.
                        showPayStatus("INIT")
                    }
                }
        } else {
            RedSocketApi.queryPayStatus(data?.requestId ?: "")
                .setOnSuss { orderStatus, msg ->
                    mLaunchJob(mMain) {
                        mDelay(500)
                        ProgressDialog.getInstance().dismiss()
                        showPayStatus(orderStatus?.status, orderStatus?.msg)
                    }
                }.setOnFail { errCode, errMsg, data ->
                    mLaunchJob(mMain) {
                        mDelay(500)
                        ProgressDialog.getInstance().dismiss()
                        ToastUtil.showLong(errMsg)
                        showPayStatus("INIT")
                    }
                }
        }

    }

    companion object {
        /**
         * Passes the result and the text under the "extraData" and "extraValue" keys.
         */
        fun go(context: Context, result: BeanPayResult, value: String) {
            context.startActivity<GSBuyResultActivity>(
                "extraData" to result,
                "extraValue" to value
            )

        }
    }
}
