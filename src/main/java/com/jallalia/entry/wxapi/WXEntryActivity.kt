/*
 * Handles WeChat SDK responses. When the stored isWxAuth flag is true, it turns a login result
 * into an EventWX posted on the event bus and always finishes. Otherwise, including when the flag
 * was never stored, it passes the response to the Umeng parent activity.
 */
package com.jallalia.entry.wxapi

import com.jallalia.lib.bean.EventWX
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.utlis.SPUtils
import com.tencent.mars.xlog.Mloger
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity() {

    override fun onResp(baseResp: BaseResp?) {

        if (SPUtils.get("isWxAuth", false)
        ) {//是否是微信登录
            when (baseResp?.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    (baseResp as? SendAuth.Resp)?.let {
                        Mloger.d("${it.state}-----${it.url}----${it.lang}----${it.country}")
                        EventBusUtils.post(EventWX(it.code, it.state, 0))
                    }
                    finish()
                }
                BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                    EventBusUtils.post(EventWX(error = 1))
                    finish()
                }
                else -> finish()
            }
        } else {
            super.onResp(baseResp)
        }
    }
}
