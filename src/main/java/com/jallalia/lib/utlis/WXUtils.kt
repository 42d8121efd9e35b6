/*
 * Connects the app to the WeChat SDK for login authorization and payment. init creates and
 * registers mWxApi, and must run before onSendAuth or payToWeChat; both of those register this
 * object with EventBus, send a request, and wait for the result. An EventWX or EventWXPay event
 * then arrives on the main thread and is passed to the matching callback, after which this object
 * unregisters. For payments it also acts as an activity lifecycle observer: the isStartPay and
 * isPayBack flags let onResume report a payment that returned no result.
 */
package com.jallalia.lib.utlis

import android.content.Context
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.jallalia.lib.R
import com.jallalia.lib.bean.BeanWxPayBody
import com.jallalia.lib.bean.EventWX
import com.jallalia.lib.bean.EventWXPay
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WXUtils(val mContext: Context) : LifecycleObserver {

    var mWxApi: IWXAPI? = null
    var isPayBack = false//是否回调支付结果（用来判断回到app时是否已经回调支付结果）
    var isStartPay = false//是否发起微信支付
    /**
     * Receives the code, state and status fields of EventWX unchanged.
     */
    var mOnWXAuthCallBack: ((String?, String?, Int?) -> Unit)? = null
    /**
     * Receives (code, message): 0 on success, -2 on cancel or failure, and -3 when no result
     * arrives within 1000 ms of resuming.
     */
    var mOnWXPayCallback: ((Int?, String?) -> Unit)? = null

    fun setOnWXAuthCallBack(callBack: ((String?, String?, Int?) -> Unit)) {
        mOnWXAuthCallBack = callBack
    }

    fun setOnWXPayCallback(callBack: ((Int?, String?) -> Unit)) {
        mOnWXPayCallback = callBack
    }

    fun init() {
        mWxApi = WXAPIFactory.createWXAPI(
            mContext, "YOUR_WX_APP_ID", true
        )
        mWxApi?.registerApp("YOUR_WX_APP_ID")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(even: EventWX) {
        mOnWXAuthCallBack?.invoke(even.code, even.state, even.status)
        if (even.status != 0) {
            // Closes the progress dialog that onSendAuth opened.
            ProgressDialog.getInstance().dismiss()
            ToastUtil.showShort(Utils.getContext().getString(R.string.base_wechat_auth_fail))
        }
        SPUtils.put("isWxAuth", false)
        EventBusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(even: EventWXPay) {
        Mloger.d("Pay onMessage")
        isPayBack = true
        // Example: ERR_USER_CANCEL gives (-2, cancel text), and any other non-zero code gives (-2,
        // fail text).
        when (even.code) {
            0 -> mOnWXPayCallback?.invoke(
                even.code!!,
                even.errStr ?: Utils.getContext().getString(R.string.base_recharge_success)
            )

            BaseResp.ErrCode.ERR_USER_CANCEL -> mOnWXPayCallback?.invoke(
                -2,
                Utils.getContext().getString(R.string.base_recharge_cancel)
            )

            else -> mOnWXPayCallback?.invoke(
                -2,
                Utils.getContext().getString(R.string.base_recharge_fail)
            )
        }
        // Detaches from EventBus and the activity lifecycle, so later resumes no longer check this
        // payment.
        removeObserver()
    }


    fun onDestroy() {
        mOnWXAuthCallBack = null
        mOnWXPayCallback = null
        // After this, mWxApi is null and every ?. call on it is skipped until init runs again.
        mWxApi?.detach()
        mWxApi = null
    }

    fun isWXAppInstalled(): Boolean {
        return mWxApi?.isWXAppInstalled ?: false
    }

    fun onSendAuth() {
        // This is true only when mWxApi exists and reports WeChat missing; with a null mWxApi the
        // check passes.
        if (mWxApi?.isWXAppInstalled == false) {
            ToastUtil.showShort(Utils.getContext().getString(R.string.base_you_phone_no_wechat))
            return
        }
        ProgressDialog.getInstance().showPro(mContext)
        var metaData: String? = null
        // The state sent with the request is the UMENG_CHANNEL meta-data value; if the lookup
        // throws, the exception is ignored and state stays null.
        try {
            val info = mContext.packageManager.getApplicationInfo(
                mContext.packageName,
                PackageManager.GET_META_DATA
            )
            metaData = info.metaData.getString("UMENG_CHANNEL")


        } catch (e: Exception) {
        }
        // Registration comes before sendReq so the result event cannot arrive unobserved.
        EventBusUtils.register(this)
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = metaData
        mWxApi?.sendReq(req)
        SPUtils.put("isWxAuth", true)
    }

    fun payToWeChat(body: BeanWxPayBody) {
        if (mWxApi?.isWXAppInstalled == false) {
            ToastUtil.showShort(Utils.getContext().getString(R.string.base_you_phone_no_wechat))
            return
        }
        EventBusUtils.register(this)
        val payReq = PayReq()
        payReq.appId = body.appid
        payReq.partnerId = body.partnerid
        payReq.prepayId = body.prepayid
        payReq.nonceStr = body.noncestr
        payReq.timeStamp = body.timestamp
        payReq.packageValue = body.packageX
        payReq.sign = body.sign
        mWxApi?.sendReq(payReq)
        // onResume reads this flag when the user comes back from WeChat.
        isStartPay = true
        Mloger.d("-----------------------------------------payToWeChat")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (isStartPay) {
            mLaunchJob(mMain) {
                mDelay(1000)
                if (!isPayBack) {
                    mOnWXPayCallback?.invoke(-3, "支付异常")
                    removeObserver()
                } else isPayBack = false
            }
            isStartPay = false
        }
    }

    private fun removeObserver() {
        EventBusUtils.unregister(this)
        val activity = (mContext as? AppCompatActivity)
        activity?.lifecycle?.removeObserver(this)
    }
}
