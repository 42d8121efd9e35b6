/*
 * Routes an incoming intent, for a logged-in user, either to a chat screen or to a one-to-one
 * voice call, and then closes this activity. initEventAndData picks the route from the intent's
 * extra type, unless ScreenPwdUtils asks for the screen lock, in which case onActivityResult opens
 * chat instead. Each route first checks whether MainActivity is alive. If it is not, the route
 * starts it and opens the target after mDelay(300) on the main coroutine. finish is overridden so
 * the actual close waits a further mDelay(1000).
 */
package com.jallalia.entry.ui

import android.content.Intent
import com.jallalia.entry.R
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.api.rtc.BeanRtcMsg
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.service.CustomerServiceChatActivity
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.module.rtcui.ui.RtcSingleVoiceActivity
import com.jallalia.module.rtcui.ui.VideoCallActivity
import com.jallalia.module.setting.utils.screenpwd.ScreenPwdUtils
import com.tencent.mars.xlog.Mloger

class BlankActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_blank
    }

    override fun initEventAndData() {
        // Without a login nothing is routed and finish is never reached, so the activity stays
        // open.
        if (!UserInfoUtils.getInstance().isLoginWith) {
            return
        }
        try {
            // The as? cast yields null for a missing or non-Int extra, which falls through to
            // goChat. The same extra type also picks the chat screen in getChatIntent.
            val fromType = intent.getExtraType() as? Int
            Mloger.d("fromType = $fromType")
            // 是否需要进入应用锁
            val isNeedShowScreenPwdActivity =
                ScreenPwdUtils.isNeedShowScreenPwdActivity(mActivity, intent)
            // Here the activity stays to hear the lock's result; chat opens later through
            // onActivityResult with SCREEN_PWD_REQUEST, whatever fromType was.
            if (isNeedShowScreenPwdActivity) {
                Mloger.d("进入应用锁")
            } else {
                if (fromType == FROM_TYPE_SINGLE_RTC) {
                    goSingleVoiceRtc()
                } else if (fromType == FROM_TYPE_SINGLE_RTC_INVITE) {
                    goReceiveSingleVoiceRtc()
                } else {
                    goChat()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Mloger.d("onActivityResult $requestCode")
        // resultCode is not checked, so chat opens whatever result the lock screen returned.
        if (requestCode == SCREEN_PWD_REQUEST) {
            goChat()
        }
    }

    private fun goChat() {
        val intentJmsg = getChatIntent()
        // When AppManager does not list MainActivity, it is started first and chat follows after
        // mDelay(300). Otherwise chat opens at once.
        if (AppManager.getInstance().findActivity(MainActivity::class.java) == null) {
            //初始化mainActivity
            AroUtils.goMainActivity(0, this)
            mLaunch(mMain) {
                mDelay(300)
                startActivity(intentJmsg)
                finish()
            }
        } else {
            startActivity(intentJmsg)
            finish()
        }
        // This call-screen cleanup runs right away and does not wait for the delayed start above.
        AroProviderApi.getCallApi()?.run {
            if (isRtcCallIng(false)) {
                AppManager.getInstance().finishActivity(RtcSingleVoiceActivity::class.java)
                AppManager.getInstance().finishActivity(VideoCallActivity::class.java)
            }
        }
    }

    override fun finish() {
        // Every finish call in this class returns immediately, and super.finish only runs after
        // mDelay(1000), so the activity stays alive until then.
        mLaunch(mMain) {
            mDelay(1000)
            super.finish()
        }
    }

    /**
     * 获取跳转聊天窗口intent
     */
    private fun getChatIntent() = with(intent) {
        // Inside with(intent), getExtraType and getExtraId read this activity's launch intent,
        // while the local val intent is the new one. That is why the context must be written as
        // this@BlankActivity.
        Mloger.e(
            "----------------------------getChatIntent-------" + getExtraType() + "--------------" + getExtraId()
        )
        val extraType = getExtraType()
        val intent =
            if (extraType == IMConversationType.CustomerSev) {
                Intent(this@BlankActivity, CustomerServiceChatActivity::class.java)
            } else {
                Intent(this@BlankActivity, ChatActivity::class.java)
            }
        intent.setExtraId(getExtraId())
        intent.setExtraType(extraType)
        // With CLEAR_TOP plus SINGLE_TOP, an existing instance of the target class is reused and
        // the activities above it are cleared, rather than a new copy being stacked.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent
    }

    /**
     * 进入单人语音通话
     */
    private fun goSingleVoiceRtc() {
        // In this branch finish is requested both here and inside the coroutine. Since finish
        // itself waits mDelay(1000), the activity is still alive when the delayed call screen
        // starts.
        if (AppManager.getInstance().findActivity(MainActivity::class.java) == null) {
            //初始化mainActivity
            AroUtils.goMainActivity(0, this)
            mLaunch(mMain) {
                mDelay(300)
                RtcStarer.goRtcVoiceChat()
                finish()
            }
        } else {
            RtcStarer.goRtcVoiceChat()
        }

        finish()
    }

    private fun goReceiveSingleVoiceRtc() {
        try {
            // The extra data is parsed as JSON into BeanRtcMsg, whose room, rtcId and voiceLen are
            // handed to receiveRtc together with the extra id cast to Long.
            val rtcMsg = JsonUtils.defaultGson.fromJson<BeanRtcMsg>(
                intent.getExtraData() as? String, BeanRtcMsg::class.java
            )
            Mloger.d("rtcMsg = $rtcMsg extraData = ${intent.getExtraData()}")
            // MainActivity 未启动时
            if (AppManager.getInstance()
                    .findActivity(MainActivity::class.java) == null
            ) {
                //初始化mainActivity
                AroUtils.goMainActivity(0, this);
                mLaunch(mMain) {
                    mDelay(300)
                    RtcStarer.receiveRtc(
                        mActivity,
                        intent.getExtraId() as Long,
                        rtcMsg.room,
                        rtcMsg.rtcId,
                        rtcMsg.voiceLen,
                        false
                    )
                    finish()
                }
            } else if (AppManager.getInstance()
                    .findActivity(RtcSingleVoiceActivity::class.java) != null
            ) {
                AppManager.getInstance().findActivity(VideoCallActivity::class.java)
            }
        } catch (e: Exception) {
        } finally {
            // finally closes the activity on every path, parse failures included. When
            // MainActivity already exists, no call screen is started from this method.
            finish()
        }
    }

    companion object {
        /**
         * Extra-type value that sends initEventAndData to goSingleVoiceRtc.
         */
        const val FROM_TYPE_SINGLE_RTC = 999

        /**
         * 接到通话邀请推送
         */
        const val FROM_TYPE_SINGLE_RTC_INVITE = 1000
        /**
         * Request code that onActivityResult answers by opening chat.
         */
        const val SCREEN_PWD_REQUEST = 273
    }
}
