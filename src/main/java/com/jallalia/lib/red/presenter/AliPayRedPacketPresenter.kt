/*
 * Creates an Alipay red packet order over the socket API, passes the returned signValue to the
 * Alipay payment call, then reports the payment outcome back to the server. Each request is
 * chained through the setOnSuss and setOnFail callbacks on the object the API call returns.
 * Success reaches the view only after the submit call answers. Cancel and failure are reported to
 * the view at once, and the submit call can report them again.
 */
package com.jallalia.lib.red.presenter

import com.blankj.utilcode.util.ActivityUtils
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.red.AliPayRedClient
import com.jallalia.lib.red.http.AliPaySocketApi
import com.jallalia.lib.red.utils.AliPayRedHelper
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger

class AliPayRedPacketPresenter : SocketLiveData<AliPayRedContract.View>() {

    /**
     * The API takes its arguments in the order amount, title, receiverId, which is not the order
     * of this method's parameters.
     */
    fun createAliPayRed(receiverId: Long, amount: Int, title: String) {
        AliPaySocketApi.createAliRedPacked(
            amount,
            title,
            receiverId
        ).setOnSuss { resp, msg ->

            val signValue = resp?.signValue
            // A missing or empty signValue ends the flow here: the view gets no callback, and msg
            // is toasted only when it is non-empty.
            if (!signValue.isNullOrEmpty()) {
                mLaunch(mDefault) {
                    //调起支付宝红包支付
                    val result = AliPayRedHelper.requestPay(ActivityUtils.getTopActivity(), signValue)
                    // A null payment result is ignored, so neither the server nor the view hears
                    // about the attempt.
                    result?.let {
                        when {
                            // The view is not told directly on success; renderPayRedOrderSuss
                            // comes later from submitPayResult once the server accepts the result.
                            result.isSuccess -> {
                                submitPayResult(resp.orderNo,true,result.memo)
                            }
                            // Cancel and other failures both submit status false with the memo.
                            // The view can then receive renderCreateRedOrderFail twice: once here
                            // and again from submitPayResult.
                            result.isCanceled -> {
                                ToastUtil.showShort("支付宝红包未支付")
                                submitPayResult(resp.orderNo,false,result.memo)
                                view.renderCreateRedOrderFail(result.memo)
                            }
                            else -> {
                                submitPayResult(resp.orderNo,false,result.memo)
                                view.renderCreateRedOrderFail(result.memo)
                                ToastUtil.showShort("支付宝红包支付失败")
                            }
                        }
                    }
                }
            } else {
                Mloger.d("createAliPayRed msg:$msg")
                if (msg.isNotEmpty()) {
                    ToastUtil.showShort(msg)
                }
            }
        }.setOnFail { code, errMsg, errObj ->
            Mloger.d("createAliPayRed code:$code errMsg:$errMsg errObj:$errObj")
            // The error code goes to AliPayRedClient before the message is toasted and passed to
            // the view.
            AliPayRedClient.handleErrorCode(code)
            ToastUtil.showShort(errMsg)
            view.renderCreateRedOrderFail(errMsg)
        }

    }

    /**
     * 提交支付宝支付结果
     */
    private fun submitPayResult(orderNo:String, status:Boolean, desc:String){
        // Reports the Alipay outcome to the server; status true means the payment went through.
        AliPaySocketApi.submitAliRedResult(
            orderNo,
            status,
            desc
        ).setOnSuss { _, msg ->
            if (msg.isNotEmpty()) {
                // A non-empty server msg is only toasted, and then neither view callback fires for
                // this order.
                ToastUtil.showShort(msg)
            } else {
                if(status){
                    view.renderPayRedOrderSuss(orderNo)
                }else{
                    // A failed payment that the server accepted gives the view an empty error
                    // string.
                    view.renderCreateRedOrderFail("")
                }
            }
        }.setOnFail { code, errMessage, _ ->
            ToastUtil.showShort(errMessage)
            view.renderCreateRedOrderFail(errMessage)
            AliPayRedClient.handleErrorCode(code)
        }
    }
}
